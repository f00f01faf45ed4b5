package com.torritra.feature.reader

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull

/**
 * The values of [flow] that are set: a state that starts or falls back to null (no lesson, no
 * sentence, no language yet) is collected only once it holds one. [flags] is kept from the calls'
 * form and changes nothing.
 */
class LessonReferenceFlow<T : Any>(
    private val flow: Flow<T?>,
    @Suppress("unused") private val flags: Int = 0,
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) = flow.filterNotNull().collect(collector)
}
