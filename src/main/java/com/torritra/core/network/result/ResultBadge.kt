/*
 * Holds one badge record read from JSON: nullable text fields plus a goal count that falls back to
 * 0 when the key is absent.
 */
package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultBadge(
    val language: String?,
    val slug: String?,
    val name: String?,
    val goal: Int = 0,
    val stat: String?,
    val metAt: String?,
    @field:Json(name = "gained_at") val gainedAt: String?,
)
