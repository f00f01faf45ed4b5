package com.torritra.feature.notifications

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar

/** The notifications menu: marks all of the language's notifications read. */
class NotificationsMenuItemListener(private val fragment: NotificationsFragment) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId != R.id.action_mark_all_read) return false
        fragment.viewModel.markAllAsRead()
        return true
    }
}
