/*
 * Picks a simplified lesson id, taking the lesson's own simplifiedTo before the pair's, and
 * streams that lesson from the repository. If that stream is empty or its first value is null
 * while an id exists, the lesson is fetched for the active language before the stream is emitted
 * in full.
 */
package com.torritra.feature.reader

import com.torritra.core.model.lesson.Lesson
import com.torritra.core.model.lesson.LessonsSimplified
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.firstOrNull

internal class SimplifiedLessonTransform(private val viewModel: ReaderViewModel) {

    suspend operator fun invoke(collector: FlowCollector<Any?>, pair: Pair<Lesson, LessonsSimplified>) {
        val (lesson, simplifiedIds) = pair
        val simplifiedId = lesson.simplifiedTo?.id ?: simplifiedIds.simplifiedId
        // With no id from either source, -1 is observed and no fetch is made.
        val flow = viewModel.lessonRepository.observeSimplifiedLesson(simplifiedId ?: -1)
        val dbSimplified = flow.firstOrNull()

        // If simplifiedId is already cached then we don't need to call this.
        if (dbSimplified == null && simplifiedId != null) {
            viewModel.lessonRepository.fetchSimplifiedLesson(viewModel.userSession.activeLanguage(), simplifiedId, true)
        }

        collector.emitAll(flow)
    }
}
