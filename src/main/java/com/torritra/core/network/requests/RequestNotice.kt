/*
 * Holds a nullable list of notice ids under the explicit JSON key "notices".
 */
package com.torritra.core.network.requests

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestNotice {
    @Json(name = "notices")
    var notices: List<Int>? = null
}
