/*
 * On each card-update emission, refreshes the component, but only while the current mode is a
 * ReviewCardMode.
 */
package com.torritra.feature.review

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReviewFragment.collectCardUpdates() {
    viewModel.updateCard.collectLatest {
        (viewModel.getCurrentMode() as? ReviewCardMode)?.let {
            updateComponent(it)
        }
    }
}
