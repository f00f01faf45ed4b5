package com.torritra.feature.vocabulary

import kotlinx.coroutines.flow.collectLatest

/** Collects [VocabularyViewModel.pageIndex] and passes it to the pages view. */
internal suspend fun VocabularyFragment.collectPageIndex() = viewModel().pageIndex.collectLatest { pageIndex ->
    setPageIndex(pageIndex)
}
