package com.torritra.feature.settings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

private suspend fun CoroutineScope.observeLocalTtsVoices(viewModel: ReaderSettingsViewModel) {
    // A newer local voice map cancels any default check still running.
    viewModel.ttsStore.localLanguageVoices.collectLatest {
        localTtsVoiceDefault(viewModel, it)
    }
}
