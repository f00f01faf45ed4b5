/*
 * Hides the reader menu 300 ms after touches, unless the menu is locked.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReaderFragment.observeAutoHide() {
    // collectLatest restarts the wait on each new touch.
    viewModel.interactions.touchEvents().collectLatest {
        if (!viewModel.isMenuLocked()) {
            delay(300L)
            hideMenu()
        }
    }
}
