/*
 * Navigates to a words request for each language and word-list pair the view model emits, using
 * the page that is current when navigation happens.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest
import androidx.navigation.fragment.findNavController as navController
import routing.WordsRequest
import com.torritra.core.ui.ViewUtils

internal suspend fun collectWordsRequests(fragment: ReaderFragment) {
    fragment.viewModel.wordsRequests.collectLatest { (language, words) ->
        ViewUtils.navigate(
            fragment.navController(),
            WordsRequest(
                fragment.viewModel.currentPage(),
                language,
                words.toTypedArray(),
            ),
            null,
        )
    }
}
