/*
 * Stats payload where only automatic is required, and both time values default to 0.0.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RequestLessonUpdateStats(
    val readTimes: Double = 0.0,
    val listenTimes: Double = 0.0,
    val automatic: Boolean,
)
