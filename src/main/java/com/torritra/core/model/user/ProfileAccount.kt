package com.torritra.core.model.user

/**
 * The user's account as the profile store keeps it; level gates features for free accounts.
 */
data class ProfileAccount(
    val level: Int = 0,
)
