/*
 * Pairs a non-null languageAndSlug key with a non-null metAt string.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MilestoneMetEntity(
    val languageAndSlug: String,
    val metAt: String
)
