/*
 * Validation messages with a validity flag read from the JSON key is_valid.
 */
package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ValidationMessage(
    val message: List<String>,
    @Json(name = "is_valid") val isValid: Boolean,
)
