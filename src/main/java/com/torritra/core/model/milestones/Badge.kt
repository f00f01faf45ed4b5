package com.torritra.core.model.milestones

import com.squareup.moshi.JsonClass

/**
 * A badge the user gained in a language; only goal has a default.
 */
@JsonClass(generateAdapter = true)
data class Badge(
    val languageAndSlug: String,
    val language: String,
    val slug: String,
    val name: String,
    val goal: Int = 0,
    val gainedAt: String,
)
