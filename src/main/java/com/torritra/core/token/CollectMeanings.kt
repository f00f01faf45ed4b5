/*
 * Each meaning the view model emits is passed back to its showMeaning, with true as the second
 * argument only when the fragment is not a tablet.
 */
package com.torritra.core.token

import com.torritra.core.model.token.TokenMeaning
import kotlinx.coroutines.flow.collectLatest

// Helper for collecting meanings from the ViewModel
internal suspend fun collectMeanings(fragment: TokenFragment) {
    // collectLatest cancels handling of an older meaning that is still suspended when a newer one
    // arrives.
    fragment.viewModel.meanings
        .meaningFlow()
        .collectLatest { meaning: TokenMeaning ->
            fragment.viewModel.showMeaning(
                meaning,
                !fragment.isTablet(),
            )
        }
}
