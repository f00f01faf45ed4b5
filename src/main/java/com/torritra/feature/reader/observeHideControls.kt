/*
 * Collects the view model's hide-controls flow and hides or shows the player controls to match.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.ui.ViewUtils

suspend fun ReaderFragment.observeHideControls(scope: CoroutineScope) {
    viewModel.hideControls.collectLatest {
        // Only an exact true hides the controls; false or null falls to the show branch.
        if (it == true)
            ViewUtils.hide(binding.playerControls)
        else if (!ViewUtils.isVisible(binding.playerOverlay))
            // The controls come back only while the player overlay is not visible.
            ViewUtils.show(binding.playerControls)
    }
}
