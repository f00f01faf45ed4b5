/*
 * Moshi-serializable token of lesson text with its surrounding punctuation, whitespace, tags,
 * transliteration, positions, flags and translations.
 */
package com.torritra.core.model.lesson

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LessonTextToken(
    val punct: String?,
    val whitespace: String?,
    val isNumber: Boolean = false,
    val opentag: String?,
    val closetag: String?,
    val transliteration: LessonTransliteration?,
    val index: Int = 0,
    val indexInSentence: Int = 0,
    val isIgnored: Boolean = false,
    val text: String?,
    val isUnknown: Boolean = false,
    val isKnown: Boolean = false,
    val wordId: Int = 0,
    val translation: Map<String, String> = emptyMap()
) {
    /**
     * Copy of punct fixed at construction; it is not a constructor parameter, so JSON never sets
     * it and the adapter never writes it.
     */
    val punctuation: String? = punct
}
