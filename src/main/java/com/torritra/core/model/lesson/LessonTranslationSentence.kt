package com.torritra.core.model.lesson

import com.squareup.moshi.JsonClass

/**
 * index and lessonId have no default and must come from the JSON. text and translations fall back
 * to empty values.
 */
@JsonClass(generateAdapter = true)
data class LessonTranslationSentence(
    val index: Int,
    val lessonId: Int,
    val audio: Double?,
    val audioEnd: Double?,
    val text: String = "",
    val translations: List<Translation> = emptyList()
) {
    /** Where the sentence's audio starts and ends, in seconds. */
    val startTime: Double? get() = audio
    val endTime: Double? get() = audioEnd
}
