/*
 * Casts each incoming value to LessonReference and passes downstream a flag saying whether that
 * lesson is untaken and has a price.
 */
package com.torritra.feature.reader.stats

import com.torritra.core.model.lesson.LessonReference
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
class LessonReferenceEnabledCollector<T>(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        val lessonReference = value as LessonReference
        // An untaken lesson with price 5 gives true; price 0, or a taken lesson, gives false.
        collector.emit(!lessonReference.isTaken && lessonReference.price > 0)
    }
}
