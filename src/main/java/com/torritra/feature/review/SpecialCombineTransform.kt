package com.torritra.feature.review

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.emitAll

// Emits Unit every time any of the given flows produces a new combined value.
internal suspend fun emitOnCombinedChange(
    collector: FlowCollector<Unit>,
    flows: Array<out Flow<Any?>>
) {
    // combineTransform waits until every flow has emitted once before emitting. After that, each
    // new value emits Unit, so collectors must read the current state themselves.
    collector.emitAll(
        combineTransform(*flows) {
            emit(Unit)
        }
    )
}
