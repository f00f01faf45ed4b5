/*
 * Shows a shelf's tabs as a horizontal list built from SelectableTab values. Each submitted list
 * is diffed against the last one, so only the tabs that changed are rebound. Binding sets each
 * tab's title and selected flag and forwards its clicks to the SearchInteraction.
 */
package com.torritra.feature.search

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torritra.core.model.library.LibraryContentType
import com.torritra.core.model.library.LibraryShelf
import com.torritra.feature.search.databinding.SelectableTabItemBinding

/** A tab of a shelf, as the tabs row shows it. */
data class SelectableTab(
    val title: String,
    val shelf: LibraryShelf,
    val tabType: LibraryContentType,
    val level: Int,
    val isSelected: Boolean,
    val index: Int,
    val apiUrl: String,
)

/** The row of a shelf's tabs; the selected one stands out, a tap goes to [interaction]. */
class SelectableTabsAdapter(private val interaction: SearchInteraction) :
    ListAdapter<SelectableTab, SelectableTabsAdapter.ViewHolder>(Diff) {

    class ViewHolder(val binding: SelectableTabItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(SelectableTabItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tab = getItem(position)
        holder.binding.tabTitle.text = tab.title
        holder.binding.tabTitle.isSelected = tab.isSelected
        /**
         * The listener is set again on each bind so that a recycled holder reports the tab now at
         * its position.
         */
        holder.binding.tabTitle.setOnClickListener { interaction.onTabClick(tab) }
    }

    private object Diff : DiffUtil.ItemCallback<SelectableTab>() {
        /**
         * Matching on index lets a change of selection update a tab in place rather than remove
         * and insert it.
         */
        override fun areItemsTheSame(oldItem: SelectableTab, newItem: SelectableTab) = oldItem.index == newItem.index
        /**
         * Data-class equality covers every field, isSelected included, so moving the selection
         * rebinds both the old and the new tab.
         */
        override fun areContentsTheSame(oldItem: SelectableTab, newItem: SelectableTab) = oldItem == newItem
    }
}
