package com.torritra.core.model.lesson

import com.squareup.moshi.JsonClass

/**
 * One translation of a sentence; notes are kept as a translation of type "notes". key and value
 * name the language and the text.
 */
@JsonClass(generateAdapter = true)
data class Translation(
    val language: String = "",
    val text: String = "",
    val type: String? = null,
) {
    val key: String get() = language

    val value: String get() = text
}
