/*
 * Account tier: id, title and an optional lifetimePremium flag, null by default.
 */
package com.torritra.core.model.user

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AccountTier(
    val id: Int,
    val title: String,
    val lifetimePremium: Boolean? = null
)
