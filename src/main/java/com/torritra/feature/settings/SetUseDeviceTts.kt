/*
 * Stores the inverse of the toggle, so enabling device TTS saves use-web-voices as false.
 */
package com.torritra.feature.settings

suspend fun ReaderSettingsViewModel.setUseDeviceTts(enabled: Boolean) {
    preferences.saveUseWebVoices(!enabled)
}
