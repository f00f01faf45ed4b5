/*
 * JSON-mapped record with an optional id and an optional title, both defaulting to null.
 */
package com.torritra.core.model.library

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CollectionsFilterProvider(
    val id: Int? = null,
    val title: String? = null
)
