/*
 * Mutable request body with a card's term, fragment, status, notes, hints, tags and sort order.
 * Apart from status, each field starts as null.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestDataCard {
    var term: String? = null
    var fragment: String? = null
    var status: Int = 0
    /**
     * Sent under the JSON key extended_status.
     */
    @Json(name = "extended_status")
    var extendedStatus: Int? = null
    var notes: String? = null
    var hints: List<RequestHintUpdate>? = null
    var tags: List<String>? = null
    var sortOrder: Int? = null

    /**
     * sortOrder is left out of this text.
     */
    override fun toString(): String {
        return "RequestDataCard(term=$term, fragment=$fragment, status=$status, " +
                "extendedStatus=$extendedStatus, notes=$notes, hints=$hints, tags=$tags)"
    }
}
