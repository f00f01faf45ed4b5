/*
 * Re-emits each value from the wrapped flow as true when non-null, so even zero gives true.
 */
package com.torritra.core.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LessonDownloadedFlow(private val source: Flow<Int?>) : Flow<Boolean> {

	override suspend fun collect(collector: FlowCollector<Boolean>) {
		source.collect { value -> collector.emit(value != null) }
	}
}
