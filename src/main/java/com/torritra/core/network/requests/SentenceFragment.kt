/*
 * Moshi model for a piece of sentence text, with a flag read from the JSON key is_occurrence that
 * defaults to false.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonClass as JsonModel
import com.squareup.moshi.Json as JsonName

@JsonModel(generateAdapter = true)
data class SentenceFragment(val text: String? = null, @field:JsonName(name = "is_occurrence") val isOccurrence: Boolean = false)
