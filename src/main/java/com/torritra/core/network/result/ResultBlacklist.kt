/*
 * Holds two optional block lists read from the collection and source keys, each null when absent.
 */
package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultBlacklist(
    @Json(name = "collection") val courseBlacklist: List<CollectionBlacklist>? = null,
    @Json(name = "source") val sourceBlacklist: List<LessonSourceBlacklist>? = null,
)
