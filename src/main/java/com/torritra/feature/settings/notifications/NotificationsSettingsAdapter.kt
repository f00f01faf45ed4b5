/*
 * Shows the notification settings as one list that uses the same row layout for three kinds of
 * items: section titles, the user's languages, and per-language switches. Each bind resets the
 * shared views first: it hides the value text and seek bar, shows the switch only for switch
 * items, and drops old listeners, because a recycled row keeps whatever its last item set.
 * Flipping a switch hands a copy of the item with the new state to onPreferenceChanged. The list
 * itself changes only when a new list is submitted. Tapping a language opens its daily reminders
 * picker, passing the language code under "code".
 */
package com.torritra.feature.settings.notifications

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.findFragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torritra.core.model.language.LanguageToLearn
import com.torritra.feature.settings.R
import com.torritra.feature.settings.databinding.ItemSettingsBinding

/**
 * The notification settings: section titles, the user's languages and, under each, its
 * term-of-the-day switches, whose changes go to [onPreferenceChanged]. A language's row opens its
 * daily reminders over the screen.
 */
class NotificationsSettingsAdapter(
    private val onPreferenceChanged: (AdapterItem.Preference) -> Unit,
) : ListAdapter<NotificationsSettingsAdapter.AdapterItem, NotificationsSettingsAdapter.ViewHolder>(Diff) {

    /**
     * The three kinds of rows; all of them share one view type and one layout.
     */
    sealed class AdapterItem {
        data class Section(val title: String) : AdapterItem()
        data class LanguageItem(val language: LanguageToLearn) : AdapterItem()
        /** A switch of the language whose code is [group]: [preference] is [EMAIL] or [SITE]. */
        data class Preference(val group: String, val preference: String, val isEnabled: Boolean) : AdapterItem()
    }

    class ViewHolder(val binding: ItemSettingsBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemSettingsBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = with(holder.binding) {
        val item = getItem(position)
        valueText.visibility = View.GONE
        seekBar.visibility = View.GONE
        switchView.visibility = if (item is AdapterItem.Preference) View.VISIBLE else View.GONE
        /**
         * Cleared before isChecked is set below, so setting a recycled switch does not fire the
         * listener of the item it showed before.
         */
        switchView.setOnCheckedChangeListener(null)
        /**
         * Cleared so that a recycled language row's click does not carry over to a section or
         * switch row.
         */
        root.setOnClickListener(null)
        when (item) {
            is AdapterItem.Section -> titleText.text = item.title
            is AdapterItem.LanguageItem -> {
                titleText.text = item.language.title
                root.setOnClickListener {
                    // The picker is shown with no tag, through the child fragment manager of the
                    // fragment that holds this list. It reads the language from the "code"
                    // argument.
                    NotificationsDailyLingqsSelectionFragment().apply { arguments = bundleOf("code" to item.language.code) }
                        .show(it.findFragment<Fragment>().childFragmentManager, null)
                }
            }
            is AdapterItem.Preference -> {
                // Any preference value other than EMAIL gets the site title.
                titleText.setText(if (item.preference == EMAIL) R.string.notifications_email_lotd else R.string.notifications_site_lotd)
                switchView.isChecked = item.isEnabled
                // copy keeps group and preference and changes only isEnabled, so the callback
                // learns which language and which switch changed.
                switchView.setOnCheckedChangeListener { _, checked -> onPreferenceChanged(item.copy(isEnabled = checked)) }
            }
        }
    }

    companion object {
        const val EMAIL = "email"
        const val SITE = "site"
    }

    private object Diff : DiffUtil.ItemCallback<AdapterItem>() {
        /**
         * Items count as the same only when they are fully equal, so a switch whose state changes
         * is treated as one row removed and another added.
         */
        override fun areItemsTheSame(oldItem: AdapterItem, newItem: AdapterItem) = oldItem == newItem
        override fun areContentsTheSame(oldItem: AdapterItem, newItem: AdapterItem) = oldItem == newItem
    }
}
