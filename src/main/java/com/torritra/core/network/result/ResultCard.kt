package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

/**
 * A card of a lesson; id is set from the key the card is listed under.
 */
@JsonClass(generateAdapter = true)
data class ResultCard(
    var id: Int = 0,
    val text: String = "",
    val status: Int = 0,
    /** The day the card is next due for review, as an ISO date. */
    val srsDueDate: String? = null,
)
