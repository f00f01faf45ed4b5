/*
 * Mutable JSON body holding two optional strings, both null until set.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestReport {

    var reason: String? = null

    var comment: String? = null

}
