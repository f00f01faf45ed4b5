/*
 * Sets currentPage to the value computeCurrentPage returns at call time.
 */
package com.torritra.feature.vocabulary

import kotlinx.coroutines.CoroutineScope

internal suspend fun VocabularyViewModel.resetCurrentPage(scope: CoroutineScope) {
    currentPage.value = computeCurrentPage()
}
