/*
 * Refreshes the user from the repository; exceptions are not caught here.
 */
package com.torritra.feature.library

import kotlinx.coroutines.CoroutineScope

suspend fun LibraryViewModel.updateUser(scope: CoroutineScope) {
    userRepository.refreshUser()
}
