/*
 * Moshi-serializable holder for one optional name string, null when its key is absent.
 */
package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LessonSourceBlacklist(
    @Json(name = "name")
    val name: String? = null
)
