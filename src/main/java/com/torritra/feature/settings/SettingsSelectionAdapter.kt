package com.torritra.feature.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torritra.feature.settings.databinding.ItemSettingsSelectionBinding

/** The choices of a setting, the chosen one checked. */
class SettingsSelectionAdapter(
    private val listener: Listener,
) : ListAdapter<SettingsSelectionItem, SettingsSelectionAdapter.ViewHolder>(Diff) {

    fun interface Listener {
        fun onSelect(item: SettingsSelectionItem.Item)
        fun onTopic(item: SettingsSelectionItem.TopicUpdate) {}
        fun onFont(item: SettingsSelectionItem.Font) {}
    }

    class ViewHolder(val binding: ItemSettingsSelectionBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemSettingsSelectionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = with(holder.binding) {
        when (val item = getItem(position)) {
            is SettingsSelectionItem.Item -> {
                titleText.text = if (item.textRes != 0) root.context.getString(item.textRes) else item.text.ifEmpty { item.value }
                checkImage.visibility = if (item.isSelected) View.VISIBLE else View.INVISIBLE
                root.setOnClickListener { listener.onSelect(item) }
            }
            is SettingsSelectionItem.TopicUpdate -> {
                titleText.text = item.text
                checkImage.visibility = if (item.isSelected) View.VISIBLE else View.INVISIBLE
                root.setOnClickListener { listener.onTopic(item) }
            }
            is SettingsSelectionItem.Font -> {
                titleText.text = item.label
                checkImage.visibility = if (item.isSelected) View.VISIBLE else View.INVISIBLE
                root.setOnClickListener { listener.onFont(item) }
            }
            // A heading isn't picked; a switch is checked while on, and a tap turns it over.
            is SettingsSelectionItem.Header -> {
                titleText.setText(item.title)
                checkImage.visibility = View.INVISIBLE
                root.setOnClickListener(null)
            }
            is SettingsSelectionItem.Switch -> {
                titleText.setText(R.string.settings_voices_use_web_voices)
                checkImage.visibility = if (item.value) View.VISIBLE else View.INVISIBLE
                root.setOnClickListener {
                    listener.onSelect(SettingsSelectionItem.Item(key = item.key, value = (!item.value).toString(), isSelected = item.value))
                }
            }
        }
    }

    private object Diff : DiffUtil.ItemCallback<SettingsSelectionItem>() {
        override fun areItemsTheSame(oldItem: SettingsSelectionItem, newItem: SettingsSelectionItem) = oldItem == newItem
        override fun areContentsTheSame(oldItem: SettingsSelectionItem, newItem: SettingsSelectionItem) = oldItem == newItem
    }
}

/** What a tap on a choice does: saves it through the selection's view model. */
class SettingsSelectionListener(private val fragment: SettingsSelectionFragment) : SettingsSelectionAdapter.Listener {
    override fun onSelect(item: SettingsSelectionItem.Item) {
        fragment.viewModels<SettingsSelectionViewModel>().value.updateSetting(item)
    }

    override fun onTopic(item: SettingsSelectionItem.TopicUpdate) {
        fragment.viewModels<SettingsSelectionViewModel>().value.updateTopic(item.topic)
    }

    override fun onFont(item: SettingsSelectionItem.Font) {
        fragment.viewModels<SettingsSelectionViewModel>().value.updateFont(item)
    }
}
