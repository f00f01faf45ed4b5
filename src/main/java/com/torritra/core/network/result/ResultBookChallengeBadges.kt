/*
 * Holds a badge image URL, defaulting to an empty string when the key is absent.
 */
package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultBookChallengeBadges(
    @Json(name = "imageUrl") val imageUrl: String? = "",
)
