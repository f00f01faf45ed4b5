package com.torritra.feature.dictionary

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torritra.feature.dictionary.databinding.LocaleListItemBinding

/** The rows of a dictionary locale list. */
sealed class LocaleListItems {
    /** A locale: its code ([recode]) and its name in the app's language. */
    data class Item(val recode: String, val name: String) : LocaleListItems()
}

/** A list of dictionary locales; a tap hands the locale's code to [dictionaryLocaleListener]. */
open class LocaleListAdapter(
    private val dictionaryLocaleListener: (String) -> Unit,
) : ListAdapter<LocaleListItems.Item, LocaleListAdapter.ViewHolder>(Diff) {

    class ViewHolder(val binding: LocaleListItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LocaleListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.binding.name.text = item.name
        holder.binding.root.setOnClickListener { dictionaryLocaleListener(item.recode) }
    }

    private object Diff : DiffUtil.ItemCallback<LocaleListItems.Item>() {
        override fun areItemsTheSame(oldItem: LocaleListItems.Item, newItem: LocaleListItems.Item) = oldItem.recode == newItem.recode
        override fun areContentsTheSame(oldItem: LocaleListItems.Item, newItem: LocaleListItems.Item) = oldItem == newItem
    }
}
