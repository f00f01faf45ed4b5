package com.torritra.core.model.user

import ne.i_2

/**
 * Both fields are nullable and default to null when absent.
 */
@i_2(generateAdapter = true)
data class FreeTrialDetails(
    val endDate: String? = null,
    val isActive: Boolean? = null
)
