/*
 * Holds optional lotd and weekly string values, both defaulting to null.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RequestLanguageContextNotification(
    var lotd: String? = null,
    val weekly: String? = null,
)
