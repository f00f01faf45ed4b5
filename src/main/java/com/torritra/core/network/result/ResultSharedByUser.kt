/*
 * Holds the user who shared a result; every field but role is required, and the name fields use
 * snake_case keys in JSON.
 */
package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultSharedByUser(
    val id: Int,
    @Json(name = "first_name") val firstName: String,
    @Json(name = "last_name") val lastName: String,
    val photo: String,
    val username: String,
    val role: String? = null,
)
