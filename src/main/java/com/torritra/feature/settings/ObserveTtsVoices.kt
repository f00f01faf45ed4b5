/*
 * Runs ttsVoiceDefault for every stored voice map, and collectLatest cancels a stale run when
 * newer preferences arrive.
 */
package com.torritra.feature.settings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CoroutineScope.observeTtsVoices(viewModel: ReaderSettingsViewModel) {
    viewModel.preferences.ttsVoices().collectLatest {
        ttsVoiceDefault(viewModel, it)
    }
}
