/*
 * Shows or hides the secondary controls as the view model's flag changes, but only while the
 * feature is enabled.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.ui.ViewUtils

suspend fun ReaderFragment.observeSecondaryControls(scope: CoroutineScope) {
    viewModel.showSecondaryControls.collectLatest {
        // When disabled, emissions are ignored and the controls keep their current visibility.
        if (viewModel.isSecondaryControlsEnabled()) {
            if (it)
                ViewUtils.show(binding.secondaryControls)
            else
                ViewUtils.hide(binding.secondaryControls)
        }
    }
}
