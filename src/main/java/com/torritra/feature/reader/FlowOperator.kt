package com.torritra.feature.reader

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer

/** [flow] passed on through a buffer of [capacity] values, as kotlinx's channel flow operator that `buffer` makes. */
fun <T> FlowOperator(flow: Flow<T>, capacity: Int): Flow<T> = flow.buffer(capacity)
