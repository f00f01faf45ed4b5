/*
 * Exposes a LessonReferenceFlow as a Flow<LessonReference>. Each collect call collects the wrapped
 * flow through LessonIndexReferenceCollector, which unwraps each LessonIndex to its reference
 * before emitting it.
 */
package com.torritra.feature.reader.stats

import com.torritra.core.model.lesson.LessonReference
import com.torritra.feature.reader.LessonReferenceFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LessonReferenceFlowMap(
    private val flow: LessonReferenceFlow<*>
) : Flow<LessonReference> {

    override suspend fun collect(collector: FlowCollector<LessonReference>) {
        flow.collect(
            LessonIndexReferenceCollector(
                collector = collector
            )
        )
    }
}
