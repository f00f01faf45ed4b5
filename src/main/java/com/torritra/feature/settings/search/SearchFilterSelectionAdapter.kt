/*
 * Shows one checkable row per level of the search filter and sends each tap to
 * PageAdapter.onLevelClick, which asks the view model to toggle that level. The view model's items
 * flow then yields a new list. When that list is submitted, the Diff callbacks match rows by
 * level, so only rows whose check changed are rebound.
 */
package com.torritra.feature.settings.search

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torritra.feature.search.getLevelString
import com.torritra.feature.settings.databinding.SearchFilterLevelItemBinding

/** The levels, each with its check; a tap goes to [listener]. */
class SearchFilterSelectionAdapter(private val listener: PageAdapter) :
    ListAdapter<LevelFilterItem, SearchFilterSelectionAdapter.ViewHolder>(Diff) {

    class ViewHolder(val binding: SearchFilterLevelItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(SearchFilterLevelItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        with(holder.binding.levelCheck) {
            text = item.level.getLevelString(context)
            isChecked = item.isChecked
            // The listener is set again at each bind, so it always carries the level of the item
            // the row shows now.
            setOnClickListener { listener.onLevelClick(item.level) }
        }
    }

    private object Diff : DiffUtil.ItemCallback<LevelFilterItem>() {
        /**
         * A row's identity is its level alone, so a changed check updates the row in place instead
         * of removing and reinserting it.
         */
        override fun areItemsTheSame(oldItem: LevelFilterItem, newItem: LevelFilterItem) = oldItem.level == newItem.level
        /**
         * Data-class equality compares both level and isChecked, so a flipped check counts as
         * changed content and rebinds.
         */
        override fun areContentsTheSame(oldItem: LevelFilterItem, newItem: LevelFilterItem) = oldItem == newItem
    }
}
