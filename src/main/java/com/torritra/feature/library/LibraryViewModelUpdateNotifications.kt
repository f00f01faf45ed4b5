/*
 * Refreshes notifications with no try block, so any exception reaches the caller.
 */
package com.torritra.feature.library

import kotlinx.coroutines.CoroutineScope

suspend fun LibraryViewModel.updateNotifications(scope: CoroutineScope) {
    notificationsRepository.refreshNotifications()
}
