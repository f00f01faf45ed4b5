/*
 * Groups optional stats with the milestone list read from the JSON key pending, and either one is
 * null when absent.
 */
package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultMilestones(
    val stats: ResultMilestoneStats? = null,
    @Json(name = "pending")
    val milestones: List<ResultMilestone>? = null,
)
