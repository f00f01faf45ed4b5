/*
 * Holds an optional end date string and active flag, both null by default.
 */
package com.torritra.core.model.user

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FreeTrialDetails(
    val endDate: String? = null,
    val isActive: Boolean? = null
)
