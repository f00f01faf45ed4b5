/*
 * Holds one language record for Moshi JSON handling; only code is required.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonClass

/**
 * The generated adapter reads missing nullable fields as null but fails without code.
 */
@JsonClass(generateAdapter = true)
data class LanguageEntity(
    val code: String,
    val supported: Boolean?,
    val title: String?,
    val lastUsed: String?,
    val knownWords: Int?,
    val dictionaryLocaleActive: String?,
    val grammarResourceSlug: String?,
)
