/*
 * Moshi-serialisable record of a language to learn: its code, a support flag, a title, a
 * known-word count and two optional strings.
 */
package com.torritra.core.model.language

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LanguageToLearn(
    val code: String,
    val supported: Boolean = true,
    val title: String = "",
    val knownWords: Int = 0,
    val dictionaryLocaleActive: String? = "",
    val lastUsed: String? = "",
)
