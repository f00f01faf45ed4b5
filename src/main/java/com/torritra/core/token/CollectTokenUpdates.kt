/*
 * Sends every controller token update to a TokenUpdateCollector built around the fragment, through
 * collectLatest.
 */
package com.torritra.core.token

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CoroutineScope.collectTokenUpdates(
    thisD: TokenFragment,
) {
    thisD.viewModel.controller.tokenUpdates().collectLatest(
        TokenUpdateCollector(
            thisD,
        ),
    )
}
