/*
 * Collects the auto-create flow into DismissAutoCreateCollector; collectLatest cancels a pending
 * preference read when a newer flag arrives.
 */
package com.torritra.core.token

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

class ObserveDismissFlow internal constructor(val fragment: TokenFragment) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(it: CoroutineScope) {
        fragment.viewModel.popupSettings.autoCreateFlow().collectLatest(DismissAutoCreateCollector(fragment))
    }
}
