/*
 * Serializable locale entry: a required code and an optional title that defaults to empty.
 */
package com.torritra.core.model.language

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DictionaryLocale(val code: String, val title: String = "")
