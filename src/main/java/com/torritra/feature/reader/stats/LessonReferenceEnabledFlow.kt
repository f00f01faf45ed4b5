/*
 * Exposes a LessonReferenceFlow as a Flow<Boolean>. Each collect call collects the wrapped flow
 * through LessonReferenceEnabledCollector, so each upstream reference yields one flag.
 */
package com.torritra.feature.reader.stats

import com.torritra.feature.reader.LessonReferenceFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LessonReferenceEnabledFlow(
    private val flow: LessonReferenceFlow<*>
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(
            LessonReferenceEnabledCollector(
                collector = collector
            )
        )
    }
}
