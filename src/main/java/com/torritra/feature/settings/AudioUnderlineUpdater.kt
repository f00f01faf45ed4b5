/*
 * Writes the given audio underline choice to the view model's preferences.
 */
package com.torritra.feature.settings

class AudioUnderlineUpdater(
    private val viewModel: ReaderSettingsViewModel,
    private val underlined: Boolean,
) {
    suspend fun run() {
        viewModel.preferences.setAudioUnderline(underlined)
    }
}
