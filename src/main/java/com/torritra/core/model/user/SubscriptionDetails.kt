package com.torritra.core.model.user

import com.squareup.moshi.JsonClass

/**
 * A subscription of the user. Every field has a default, so an empty object gives a subscription
 * with an empty tier; only tier rejects JSON null.
 */
@JsonClass(generateAdapter = true)
data class SubscriptionDetails(
    val tier: Tier = Tier(title = "", level = 0),
    val platform: String? = null,
    val provider: String? = null,
    val duration: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val isActive: Boolean? = null,
    val reference: String? = null,
    val invoice: Invoice? = null,
    val freeTrialDetails: FreeTrialDetails? = null,
    val appleDetails: AppleDetails? = null,
    val androidDetails: AndroidDetails? = null,
)
