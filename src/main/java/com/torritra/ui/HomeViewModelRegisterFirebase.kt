/*
 * Registers the push token with the profile repository; any Exception it throws is caught and
 * dropped.
 */
package com.torritra.ui

internal suspend fun HomeViewModel.registerFirebase(username: String, token: String, email: String) {
    try {
        profileRepository.registerPushToken(
            username,
            token,
            email
        )
    } catch (e: Exception) {
        // Registration failures are ignored
    }
}
