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
    var coins: Int = 0,
    val timezone: String? = null,
    val dictionaryLocales: List<String> = emptyList(),
    val addedDictionaryLocales: List<String> = emptyList(),
) {
    /** The coins under the name that purchases spend them by. */
    var credits: Int
        get() = coins
        set(value) {
            coins = value
        }
    var balance: Int
        get() = coins
        set(value) {
            coins = value
        }
}
