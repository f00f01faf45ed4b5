/*
 * Adds a suspending MoreViewModel extension that hands notification updates to
 * notificationRepository.
 */
package com.torritra.feature.more

suspend fun MoreViewModel.updateNotifications() {
    notificationRepository.updateNotifications()
}
