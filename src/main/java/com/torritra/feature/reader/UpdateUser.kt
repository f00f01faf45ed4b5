/*
 * Refreshes the current user; unlike updateStreak, failures propagate to the caller.
 */
package com.torritra.feature.reader

internal suspend fun ReaderViewModel.updateUser() {
    userRepository.refreshUser()
}
