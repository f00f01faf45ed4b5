/*
 * A measured value set against a goal, read from and written to JSON by Moshi, with every field
 * optional and defaulting to null.
 */
package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Target(
    @Json(name = "progress")
    val progress: Double? = null,
    @Json(name = "goal")
    val goal: Double? = null,
    @Json(name = "actual")
    val actual: Double? = null,
    @Json(name = "code")
    val code: String? = null,
)
