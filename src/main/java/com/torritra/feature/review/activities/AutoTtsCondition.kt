/*
 * Auto text-to-speech applies only when the flag is on and the speaking state reports speaking.
 */
package com.torritra.feature.review.activities

import com.torritra.core.model.lesson.LessonTranslationSentence

internal suspend fun autoTtsCondition(
    autoTTS: Boolean,
    state: SpeakingState,
    sentence: LessonTranslationSentence,
): Boolean = autoTTS && state.isSpeaking
