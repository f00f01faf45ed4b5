/*
 * Runs localTtsVoiceDefault for every stored local-voice map; collectLatest cancels an unfinished
 * run when a newer map arrives.
 */
package com.torritra.feature.settings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CoroutineScope.observeLocalTtsVoices(viewModel: ReaderSettingsViewModel) {
    viewModel.preferences.localTtsVoices().collectLatest {
        localTtsVoiceDefault(viewModel, it)
    }
}
