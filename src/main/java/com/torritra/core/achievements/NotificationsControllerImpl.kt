package com.torritra.core.achievements

import com.torritra.core.model.notification.InAppNotification
import com.torritra.core.model.notification.InAppNotificationAction
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.emptyFlow

/** Hands each notice to the screen that shows it. No notice of the app offers an action yet. */
class NotificationsControllerImpl : NotificationsController {
    private val notifications = MutableSharedFlow<InAppNotification>(extraBufferCapacity = 4)

    override fun notifications() = notifications.asSharedFlow()

    override fun showNotification(notification: InAppNotification) {
        notifications.tryEmit(notification)
    }

    override fun inAppNotificationActions() = emptyFlow<InAppNotificationAction>()
}
