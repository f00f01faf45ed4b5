/*
 * Reads pending profile messages and shows each one, in list order, as a profile-message in-app
 * notification.
 */
package com.torritra.feature.library

import com.torritra.core.model.notification.InAppNotificationType
import com.torritra.core.model.notification.InAppNotification

internal suspend fun LibraryViewModel.profileMessages() {
    profileRepository.messages().let { messages ->
        if (messages.isNotEmpty()) {
            // An empty list shows nothing, and a duplicate message gets its own notification.
            messages.forEach { message ->
                notificationHandler.showNotification(
                    InAppNotification(
                        type = InAppNotificationType.ProfileMessage,
                        message = message,
                    )
                )
            }
        }
    }
}
