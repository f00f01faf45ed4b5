/*
 * Immutable Moshi record holding a sentence's index, lessonId, nullable audio and audioEnd values,
 * text and translations; text and translations have defaults.
 */
package com.torritra.core.database.entity

import com.torritra.core.model.lesson.Translation
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TranslationSentenceEntity(
    val index: Int,
    val lessonId: Int,
    val audio: Double?,
    @field:Json(name = "audio_end")
    val audioEnd: Double?,
    val text: String = "",
    val translations: List<Translation> = emptyList(),
)
