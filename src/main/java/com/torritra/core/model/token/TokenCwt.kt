package com.torritra.core.model.token

import com.squareup.moshi.JsonClass

/**
 * A word's translation in the context of its sentence (CWT). Every field has a default; a CWT
 * made from a query alone, such as a loading placeholder, carries the query as its text.
 */
@JsonClass(generateAdapter = true)
data class TokenCwt(
    val word: String = "",
    val sentence: String = "",
    val languageSrc: String = "",
    val languageDst: String = "",
    val translation: String = "",
    val sentenceIndex: Int = 0,
    val sentenceTokenIndex: Int = 0,
) {
    constructor(query: String) : this(translation = query)

    val text: String get() = translation
}
