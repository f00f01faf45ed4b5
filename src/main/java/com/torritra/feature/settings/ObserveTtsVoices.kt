package com.torritra.feature.settings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

private suspend fun CoroutineScope.observeTtsVoices(viewModel: ReaderSettingsViewModel) {
    // collectLatest cancels an unfinished default check when a newer voice map arrives.
    viewModel.ttsStore.languageVoices.collectLatest {
        ttsVoiceDefault(viewModel, it)
    }
}
