package com.torritra.feature.vocabulary

import kotlinx.coroutines.flow.collectLatest

/** Collects the navigation destinations that select the vocabulary content. */
internal suspend fun VocabularyFragment.collectContentSelection() =
    viewModel().navigator.destinations().collectLatest { applyContentSelection(it) }
