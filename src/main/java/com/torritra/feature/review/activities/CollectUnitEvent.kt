/*
 * Forwards every view model event as a Unit signal on the shared view model's updates.
 */
package com.torritra.feature.review.activities

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReviewActivityResultFragment.collectUnitEvent() =
    viewModel.events.collectLatest {
        sharedViewModel.updates.tryEmit(Unit)
    }
