package com.torritra.feature.reader

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.buffer

/** Hands on [flow]'s values through a buffer of [capacity], so a slow collector doesn't hold the flow up. */
class FlowWrapper<T>(private val flow: Flow<T>, private val capacity: Int) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) = flow.buffer(capacity).collect(collector)
}
