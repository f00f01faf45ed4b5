package com.torritra.core.model.user

/**
 * The signed-in user's profile as the profile store keeps it. Every field has a default, so an
 * empty JSON object gives an empty profile.
 */
data class Profile(
    val id: Int = 0,
    val username: String? = null,
    val email: String? = null,
    val language: String = "",
    val coins: Int = 0,
    val timezone: String? = null,
    val dictionaryLocales: List<String> = emptyList(),
    val addedDictionaryLocales: List<String> = emptyList(),
)
