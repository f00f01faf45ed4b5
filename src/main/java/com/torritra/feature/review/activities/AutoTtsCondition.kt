package com.torritra.feature.review.activities

import review.SpeakingState
import com.torritra.core.model.lesson.LessonTranslationSentence

/**
 * The sentence is not consulted; only the flag and speaking mode decide.
 */
private suspend fun autoTtsCondition(
    autoTTS: Boolean,
    state: SpeakingState,
    sentence: LessonTranslationSentence,
): Boolean = autoTTS && state.isSpeaking
