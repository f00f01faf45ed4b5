/*
 * Moshi request body carrying three required strings: type, action and item.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RequestBlacklist(
    val type: String,
    val action: String,
    val item: String,
)
