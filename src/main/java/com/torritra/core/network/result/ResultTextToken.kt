/*
 * Describes one token of lesson text parsed by Moshi from JSON: its text, punctuation, whitespace,
 * markup tags, optional transliteration, flags, positions and a string-to-string translation map.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

/**
 * The generated adapter uses the declared defaults (false flags, zero indexes and wordId, empty
 * map) when those keys are absent.
 */
@JsonClass(generateAdapter = true)
data class ResultTextToken(
    val punct: String?,
    val whitespace: String?,
    val isNumber: Boolean = false,
    val opentag: String?,
    val closetag: String?,
    val transliteration: ResultLessonTransliteration?,
    val index: Int = 0,
    val indexInSentence: Int = 0,
    val isIgnored: Boolean = false,
    val text: String?,
    val isUnknown: Boolean = false,
    val isKnown: Boolean = false,
    val wordId: Int = 0,
    val translation: Map<String, String> = mapOf(),
)
