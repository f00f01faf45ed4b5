/*
 * Ranked participant decoded from JSON; extra and stats default to freshly constructed instances,
 * while rank and status default to null.
 */
package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Participant(
    @Json(name = "extra")
    val extra: Extra? = Extra(),
    @Json(name = "stats")
    val stats: ParticipantStat? = ParticipantStat(),
    @Json(name = "rank")
    val rank: Int? = null,
    val status: String? = null
)
