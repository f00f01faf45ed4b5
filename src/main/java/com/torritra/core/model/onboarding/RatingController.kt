/*
 * Mutable, Moshi-serializable record of two display timestamps, a display count, a lesson count
 * and the last yes/no response, all defaulting to zero or false.
 */
package com.torritra.core.model.onboarding

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RatingController(
    var firstDisplayDate: Long = 0,
    var lastDisplayDate: Long = 0,
    var displayCount: Int = 0,
    var lessonsCompleted: Int = 0,
    var lastResponseIsYes: Boolean = false
)
