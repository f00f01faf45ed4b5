/*
 * Maps an integer lesson id to the repository's lesson details stream and forwards all its
 * emissions.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class LessonInfoTransform(private val viewModel: ReaderViewModel) {

    suspend operator fun invoke(collector: FlowCollector<Any?>, value: Int) {
        collector.emitAll(viewModel.lessonRepository.observeLessonDetailsById(value))
    }
}
