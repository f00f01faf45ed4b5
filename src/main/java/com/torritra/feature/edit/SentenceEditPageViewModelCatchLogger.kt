/*
 * Handles an upstream flow error by printing its stack trace and emitting nothing, so the flow
 * ends without a replacement sentence.
 */
package com.torritra.feature.edit

import com.torritra.core.model.lesson.LessonTranslationSentence
import kotlinx.coroutines.flow.FlowCollector

internal class SentenceEditPageViewModelCatchLogger {
    suspend operator fun FlowCollector<LessonTranslationSentence>.invoke(error: Throwable) {
        error.printStackTrace()
    }
}
