/*
 * Holds three nullable counts read from the keys earned_points, last_month_points and
 * referrals_count. An absent key leaves its count null.
 */
package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultReferralStats(
    @Json(name = "earned_points")
    val earnedPoints: Int? = null,
    @Json(name = "last_month_points")
    val lastMonthPoints: Int? = null,
    @Json(name = "referrals_count")
    val referralsCount: Int? = null
)
