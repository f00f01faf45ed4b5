/*
 * Writes each current page number into the page-number text, formatted for the default locale.
 */
package com.torritra.feature.reader

import java.util.Locale
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReaderFragment.observePageNumber() {
    viewModel.currentPage.collectLatest { page ->
        binding.pageNumberText.text = String.format(Locale.getDefault(), "%d", page)
    }
}
