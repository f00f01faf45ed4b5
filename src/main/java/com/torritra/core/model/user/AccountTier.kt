package com.torritra.core.model.user

import ne.i_2

/**
 * lifetimePremium may be absent or null; id and title are required.
 */
@i_2(generateAdapter = true)
data class AccountTier(
    val id: Int,
    val title: String,
    val lifetimePremium: Boolean? = null
)
