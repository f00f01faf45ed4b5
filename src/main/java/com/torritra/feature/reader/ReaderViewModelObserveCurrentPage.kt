/*
 * Updates the current lesson page from the repository pages at the current index.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun ReaderViewModel.observeCurrentPage() {
    // Page lists equal to the previous one are skipped.
    pagesRepository.observePages().distinctUntilChanged().collectLatest { pageNum ->
        currentLessonPage.value = pageNum[currentPageIndex()]
    }
}
