package com.torritra.core.token

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CoroutineScope.tokenFragmentOnViewCreated10_23(
    thisD: TokenFragment,
) {
    // collectLatest cancels the handler still running for an older token update when a newer one
    // arrives.
    thisD.viewModel.controller.tokenUpdates().collectLatest(
        TokenFragmentOnViewCreated10_23_1(
            thisD,
        ),
    )
}
