package com.torritra.core.achievements

import com.torritra.core.model.notification.InAppNotification
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/** The in-app notifications that screens hand over (the library's profile messages). */
interface NotificationsController {
    fun showNotification(notification: InAppNotification) {}
}

/** Keeps the notifications handed over, oldest first, until a screen takes them. */
@Singleton
class InAppNotifications @Inject constructor() : NotificationsController {
    private val pending = MutableStateFlow<List<InAppNotification>>(emptyList())

    val notifications: StateFlow<List<InAppNotification>> get() = pending

    override fun showNotification(notification: InAppNotification) = pending.update { it + notification }
}
