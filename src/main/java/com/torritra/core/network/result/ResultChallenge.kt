/*
 * Holds one challenge as Moshi reads it from JSON through a generated adapter. Every property has
 * a default, so a key missing from the JSON leaves that default in place.
 */
package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultChallenge(
    @Json(name = "challengeType")
    val challengeType: String? = null,
    @Json(name = "code")
    val code: String? = null,
    @Json(name = "description")
    val description: String? = null,
    @Json(name = "displayTitle")
    val displayTitle: String? = null,
    @Json(name = "eligibleToJoin")
    val eligibleToJoin: Boolean? = null,
    @Json(name = "endDate")
    val endDate: String? = null,
    @Json(name = "id")
    val id: Int = 0,
    @Json(name = "imageUrl")
    val imageUrl: String? = null,
    @Json(name = "isDisabled")
    val isDisabled: Boolean = false,
    @Json(name = "level")
    val level: Any? = null,
    @Json(name = "participant")
    val participant: Participant? = null,
    @Json(name = "participantsCount")
    val participantsCount: Int = 0,
    @Json(name = "pinned")
    val pinned: Any? = null,
    @Json(name = "signupDeadline")
    val signupDeadline: String? = null,
    @Json(name = "signupStart")
    val signupStart: String? = null,
    @Json(name = "startDate")
    val startDate: String? = null,
    @Json(name = "status")
    val status: String? = null,
    @Json(name = "title")
    val title: String? = null,
    val language: String? = null,
    @Json(name = "rank")
    val rank: Int = 0
)
