/*
 * Holds a locale code and a title that defaults to empty.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DictionaryLocaleEntity(
    val code: String,
    val title: String = "",
)
