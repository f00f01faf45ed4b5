/*
 * updateUserData refreshes the user like updateUser, while updateUserDataDetails fetches user data
 * instead; neither catches exceptions.
 */
package com.torritra.feature.library

import kotlinx.coroutines.CoroutineScope

suspend fun LibraryViewModel.updateUserData(scope: CoroutineScope) {
    userRepository.refreshUser()
}

suspend fun LibraryViewModel.updateUserDataDetails(scope: CoroutineScope) {
    userRepository.fetchUserData()
}
