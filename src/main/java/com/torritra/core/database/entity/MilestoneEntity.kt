/*
 * Milestone fields keyed by a non-null languageAndSlug; goal defaults to 0, date to null.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MilestoneEntity(
    val languageAndSlug: String,
    val language: String?,
    val slug: String?,
    val name: String?,
    val goal: Int = 0,
    val stat: String?,
    val date: String? = null
)
