/*
 * Replaces a lesson with the repository's stream of the collection named by its collectionId, and
 * forwards every emission of that stream downstream.
 */
package com.torritra.feature.reader

import com.torritra.core.model.lesson.Lesson
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class LessonCollectionTransform(private val viewModel: ReaderViewModel) {

    suspend operator fun invoke(collector: FlowCollector<Any?>, lesson: Lesson) {
        collector.emitAll(viewModel.collectionRepository.observeCollection(lesson.collectionId))
    }
}
