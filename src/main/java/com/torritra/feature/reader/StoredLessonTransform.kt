/*
 * Maps an integer lesson id to the repository's stream of that stored lesson and forwards every
 * emission.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class StoredLessonTransform(private val viewModel: ReaderViewModel) {

    suspend operator fun invoke(collector: FlowCollector<Any?>, value: Int) {
        collector.emitAll(viewModel.lessonRepository.observeLessonById(value))
    }
}
