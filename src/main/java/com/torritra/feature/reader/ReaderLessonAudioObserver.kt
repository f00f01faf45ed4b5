/*
 * Feeds ConditionChecker a flag that is true when the current language has words or the lesson has
 * an audio URL.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collect
import util.ConditionChecker
import kotlinx.coroutines.flow.combineTransform

internal suspend fun ReaderViewModel.observeLessonAudio() {
    val code = languagePrefs.currentLanguageCode()
    // Emits only after both flows have produced a value.
    combineTransform(
        wordRepository.observeWordCount(code),
        lessonFlow
    ) { count, lesson ->
        emit(count > 0 || lesson?.audioUrl != null)
    }.collect { enabled ->
        ConditionChecker.check(enabled, audioEnabledState, null)
    }
}
