/*
 * JSON body carrying one required, non-null shelf string.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RequestShelfPinUpdate(
    val shelf: String
)
