/*
 * Adapts a collector of lesson references so it accepts values of any type. Each value must be a
 * LessonIndex with a non-null reference, and that reference is passed downstream.
 */
package com.torritra.feature.reader.stats

import com.torritra.core.model.lesson.LessonReference
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
class LessonIndexReferenceCollector<T>(
    private val collector: FlowCollector<LessonReference>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        val lessonReference = (value as LessonIndex).reference!!
        collector.emit(lessonReference)
    }
}
