/*
 * Carries one badge record for Moshi; only languageAndSlug is required, goal defaults to 0, and
 * gainedAt maps to gained_at.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BadgeEntity(
    val languageAndSlug: String,
    val language: String?,
    val slug: String?,
    val name: String?,
    val goal: Int = 0,
    val stat: String?,
    val metAt: String?,
    @Json(name = "gained_at") val gainedAt: String?
)
