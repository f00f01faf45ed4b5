package com.torritra.feature.notifications

import com.torritra.core.navigation.Destination

/** A tapped notification is marked read, and its link, if it has one, opens. */
class NotificationsItemListener(private val fragment: NotificationsFragment) {
    fun onClick(card: NotificationCard) {
        if (card.isNew) fragment.viewModel.markAsRead(mutableListOf(card))
        card.url?.let { fragment.store.navigate(Destination.Uri(it)) }
    }
}
