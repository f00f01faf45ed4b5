/*
 * Holds a language code and its tags, empty unless given.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LanguageCardsTagsEntity(
    val code: String,
    val tags: List<String> = listOf()
)
