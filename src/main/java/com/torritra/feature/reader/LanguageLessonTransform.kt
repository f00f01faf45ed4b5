/*
 * Replaces a lesson with the repository's stream of that lesson for the session's active language,
 * and forwards every value of that stream to the collector.
 */
package com.torritra.feature.reader

import com.torritra.core.model.lesson.Lesson
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class LanguageLessonTransform(private val viewModel: ReaderViewModel) {

    suspend operator fun invoke(collector: FlowCollector<Any?>, lesson: Lesson) {
        collector.emitAll(
            viewModel.lessonRepository.observeLessonForLanguage(viewModel.userSession.activeLanguage(), lesson.id)
        )
    }
}
