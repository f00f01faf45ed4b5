/*
 * Re-emits each integer from the wrapped flow as true when above zero, otherwise false, in order.
 */
package com.torritra.core.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LessonAudioDownloadedFlow(private val source: Flow<Int>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect { value -> collector.emit(value > 0) }
    }
}
