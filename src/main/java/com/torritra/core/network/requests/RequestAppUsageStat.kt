/*
 * Request body with three optional usage figures and an app field that defaults to "Android".
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class RequestAppUsageStat(
    var readingUsage: Double? = null,
    var listeningUsage: Double? = null,
    var reviewUsage: Double? = null,
    val app: String = "Android"
)
