/*
 * Holds an optional MessageProfile and an optional type string from the keys message and type.
 * Absent keys leave null.
 */
package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultProfileMessage(
    @Json(name = "message")
    val message: MessageProfile? = null,
    @Json(name = "type")
    val type: String? = null
)
