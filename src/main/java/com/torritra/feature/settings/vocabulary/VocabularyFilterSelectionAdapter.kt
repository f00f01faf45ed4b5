/*
 * A RecyclerView adapter that shows a vocabulary filter list made of a search row and selectable
 * content rows. ListAdapter compares each submitted AdapterItem list through DiffCallback.
 * getItemViewType maps each item to an enum ordinal, onCreateViewHolder inflates the binding for
 * that ordinal, and onBindViewHolder fills it in. Taps on content rows send the row's key to the
 * Listener. Editor actions in the search field go to VocabularyFilterEditorActionListener, which
 * is given this adapter.
 */
package com.torritra.feature.settings.vocabulary

import com.torritra.feature.settings.vocabulary.databinding.VocabularyFilterContentBinding
import com.torritra.core.ui.FilterItem
import com.torritra.feature.settings.vocabulary.databinding.VocabularyFilterSearchBinding
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

internal class VocabularyFilterSelectionAdapter(val listener: Listener) : ListAdapter<VocabularyFilterSelectionAdapter.AdapterItem, RecyclerView.ViewHolder>(
  DiffCallback()
) {

  /**
   * The view type is the enum ordinal, and onCreateViewHolder matches on the same ordinals, so
   * both methods must keep using VocabularyFilterListItemType.
   */
  override fun getItemViewType(position: Int): Int {
    val item = getItem(position)
    return when (item) {
      is AdapterItem.Content -> VocabularyFilterListItemType.Content.ordinal
      is AdapterItem.Search -> VocabularyFilterListItemType.Search.ordinal
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // The cast holds because onCreateViewHolder only creates ItemViewHolder subclasses.
    when (val itemHolder = holder as ItemViewHolder) {
      is VocabularyFilterSelectionAdapter.ItemViewHolder.ContentViewHolder -> {
        val item = getItem(position) as AdapterItem.Content
        val selectionItem = item.selectionItem
        with(itemHolder.binding) {
          // Unselected items keep the icon's space so the titles stay aligned
          checkIcon.visibility = if (selectionItem.isSelected) View.VISIBLE else View.INVISIBLE
          // A non-null labelRes wins over label. For example, with labelRes null and label
          // "Verbs", the row shows "Verbs".
          titleText.text = selectionItem.labelRes?.let { itemHolder.itemView.context.getString(it) } ?: selectionItem.label
          // The click listener is set again on each bind, so a recycled row reports the key of the
          // item it now shows.
          clickTarget.setOnClickListener { listener.onItemSelected(selectionItem.key) }
        }
      }

      is VocabularyFilterSelectionAdapter.ItemViewHolder.SearchViewHolder -> {
        val item = getItem(position) as AdapterItem.Search
        // Each bind replaces the field's text with item.query.
        itemHolder.binding.queryInput.setText(item.query)
        itemHolder.binding.queryInput.setOnEditorActionListener(VocabularyFilterEditorActionListener(this))
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return when (viewType) {
      VocabularyFilterListItemType.Content.ordinal -> {
        val binding = VocabularyFilterContentBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        VocabularyFilterSelectionAdapter.ItemViewHolder.ContentViewHolder(binding)
      }

      VocabularyFilterListItemType.Search.ordinal -> {
        val binding = VocabularyFilterSearchBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        VocabularyFilterSelectionAdapter.ItemViewHolder.SearchViewHolder(binding)
      }

      else -> throw IllegalStateException()
    }
  }

  private class DiffCallback : DiffUtil.ItemCallback<AdapterItem>() {
    /**
     * Content items count as the same only when their whole selectionItem values are equal under
     * ==. Any two Search items match, and items of different kinds never do.
     */
    override fun areItemsTheSame(oldItem: AdapterItem, newItem: AdapterItem): Boolean = when {
      oldItem is AdapterItem.Content && newItem is AdapterItem.Content -> {
        oldItem.selectionItem == newItem.selectionItem
      }

      oldItem is AdapterItem.Search && newItem is AdapterItem.Search -> {
        true
      }

      else -> false
    }

    /**
     * Only labelRes and isSelected are compared, so a change to label alone does not rebind the
     * row. Search rows always count as unchanged.
     */
    override fun areContentsTheSame(oldItem: AdapterItem, newItem: AdapterItem): Boolean = when {
      oldItem is AdapterItem.Content && newItem is AdapterItem.Content -> {
        oldItem.selectionItem.labelRes == newItem.selectionItem.labelRes &&
          oldItem.selectionItem.isSelected == newItem.selectionItem.isSelected
      }

      oldItem is AdapterItem.Search && newItem is AdapterItem.Search -> {
        true
      }

      else -> false
    }
  }

  /**
   * The class is sealed, so the when in onBindViewHolder covers both holders.
   */
  private sealed class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    class ContentViewHolder(
        val binding: VocabularyFilterContentBinding,
    ) : ItemViewHolder(binding.root)

    class SearchViewHolder(val binding: VocabularyFilterSearchBinding) :
      ItemViewHolder(binding.root)
  }

  interface Listener {
    fun onItemSelected(key: String)
    fun onQueryChanged(query: String)
  }

  private enum class VocabularyFilterListItemType {
    Content,
    Search,
  }

  sealed class AdapterItem {
    data class Content(val selectionItem: FilterItem) : AdapterItem()
    data class Search(val query: String) : AdapterItem()
  }
}
