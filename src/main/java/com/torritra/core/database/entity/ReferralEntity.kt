/*
 * Referral record whose pk defaults to 0; text fields may be null.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReferralEntity(
    val pk: Int = 0,
    val username: String?,
    val photo: String?,
    val dateJoined: String?,
)
