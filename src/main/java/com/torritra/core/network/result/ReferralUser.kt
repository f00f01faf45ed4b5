/*
 * Maps one user record from snake_case JSON keys by way of @Json names. Every property is nullable
 * with a null default. blogUrl and role are typed Any, so Moshi keeps whatever JSON shape arrives,
 * such as a string, number, map or list.
 */
package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReferralUser(
    @Json(name = "activity_index") val activityIndex: Int? = null,
    @Json(name = "blog_url") val blogUrl: Any? = null,
    @Json(name = "deleted") val deleted: Boolean? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "id") val id: Int? = null,
    @Json(name = "photo") val photo: String? = null,
    @Json(name = "role") val role: Any? = null,
    @Json(name = "username") val username: String? = null
)
