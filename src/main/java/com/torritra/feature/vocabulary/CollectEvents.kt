package com.torritra.feature.vocabulary

import kotlinx.coroutines.flow.collectLatest

/** Collects [VocabularyViewModel.events] and hands each event to the fragment. */
internal suspend fun VocabularyFragment.collectEvents() = viewModel().events.collectLatest { event ->
    handleEvent(event)
}
