/*
 * Emits popup data paired with the Boolean state into the supplied FlowCollector, data first.
 */
package com.torritra.core.token

import kotlin.Pair
import kotlinx.coroutines.flow.FlowCollector

internal class TokenAndCwtCollector {
    suspend operator fun invoke(
        collector: FlowCollector<Pair<TokenPopupData, Boolean>>,
        data: TokenPopupData,
        state: Boolean
    ) {
        collector.emit(data to state)
    }
}
