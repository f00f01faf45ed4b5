package com.torritra.core.achievements

import com.torritra.core.model.notification.InAppNotification
import com.torritra.core.model.notification.InAppNotificationAction
import kotlinx.coroutines.flow.Flow

/** The notices shown inside the app over the current screen, and the actions taken on them. */
interface NotificationsController {
    /** The notices to show; the screen that shows them collects this. */
    fun notifications(): Flow<InAppNotification>
    fun showNotification(notification: InAppNotification)
    fun inAppNotificationActions(): Flow<InAppNotificationAction>
}
