package com.torritra.feature.vocabulary

import kotlinx.coroutines.flow.collectLatest

/** Collects [VocabularyViewModel.isButtonEnabled] (toggles the button's enabled state). */
internal suspend fun VocabularyFragment.collectButtonEnabled() = viewModel().isButtonEnabled.collectLatest { enabled ->
    updateButtonEnabled(enabled)
}
