/*
 * Binds notification cards to list rows through ListAdapter, which diffs each submitted list with
 * Diff on a background thread and rebinds only changed rows. Taps pass the row's card to the
 * listener.
 */
package com.torritra.feature.notifications

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torritra.feature.notifications.databinding.ItemNotificationBinding

/** The notifications list: title, message and date, with a mark on the unread ones. */
class NotificationsAdapter(
    private val listener: NotificationsItemListener,
) : ListAdapter<NotificationCard, NotificationsAdapter.ViewHolder>(Diff) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemNotificationBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val card = getItem(position)
        with(holder.binding) {
            titleText.text = card.title
            messageText.text = card.message
            dateText.text = card.timestamp
            newIndicator.isVisible = card.isNew
            // The click listener is reset on every bind, so it captures the card now at this
            // position rather than one from an earlier bind.
            root.setOnClickListener { listener.onClick(card) }
        }
    }

    class ViewHolder(val binding: ItemNotificationBinding) : RecyclerView.ViewHolder(binding.root)

    private object Diff : DiffUtil.ItemCallback<NotificationCard>() {
        /**
         * Rows match by id; a changed field such as isNew then counts as a content change, because
         * data class equality compares every field.
         */
        override fun areItemsTheSame(old: NotificationCard, new: NotificationCard) = old.notificationId == new.notificationId
        override fun areContentsTheSame(old: NotificationCard, new: NotificationCard) = old == new
    }
}
