package com.torritra.feature.library

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torritra.core.model.language.Language
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.LibraryItemCounter
import com.torritra.core.model.library.LibraryItemType
import com.torritra.core.model.library.LibraryShelf
import com.torritra.core.model.library.LibraryTab
import com.torritra.core.model.user.Profile
import com.torritra.core.ui.gone
import com.torritra.core.ui.visible
import com.torritra.feature.library.databinding.LibraryEntryItemBinding
import com.torritra.feature.library.databinding.LibraryHeaderItemBinding
import com.torritra.feature.library.databinding.LibraryShelfItemBinding

/** The library's list: a header with the user and language, then one row a shelf. */
class LibraryAdapter(private val listener: Listener) :
    ListAdapter<LibraryAdapter.AdapterItem, LibraryAdapter.ContentViewHolder>(DiffCallback()) {

    interface Listener {
        fun onItemClicked(item: LibraryItem)
        fun onUpdateSettings(index: Int, collectionNum: Int, setting: LibraryTab, view: View, toggle: Boolean)
        fun onUpdateSection(position: Int)
        fun onCancelDownload(courseId: Int)
        fun onDownloadCourse(courseId: Int)
        fun onLoadNextLibraryPage()
    }

    sealed class AdapterItem {
        object Header : AdapterItem()

        data class ShelfItem(
            val shelf: LibraryShelf,
            val tab: Int,
            val items: List<LibraryItem>,
            val downloading: Set<Int>,
        ) : AdapterItem()
    }

    var profile: Profile? = null
        set(value) { field = value; notifyHeader() }

    var notificationCount = 0
        set(value) { field = value; notifyHeader() }

    var selectedLanguage: Language? = null
        set(value) { field = value; notifyHeader() }

    /** The count of the user's new cards. */
    var newWords = 0
        set(value) { field = value; notifyHeader() }

    var counters: Map<Int, LibraryItemCounter> = emptyMap()
        set(value) {
            field = value
            if (itemCount > 1) notifyItemRangeChanged(1, itemCount - 1)
        }

    private fun notifyHeader() = notifyItemChanged(0)

    /** The header always leads the shelves. */
    override fun submitList(list: List<AdapterItem>?, commitCallback: Runnable?) =
        super.submitList(listOf(AdapterItem.Header) + list.orEmpty(), commitCallback)

    override fun submitList(list: List<AdapterItem>?) = submitList(list, null)

    override fun getItemViewType(position: Int): Int = if (getItem(position) is AdapterItem.Header) HEADER else SHELF

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == HEADER) {
            ContentViewHolder.HeaderViewHolder(LibraryHeaderItemBinding.inflate(inflater, parent, false))
        } else {
            ContentViewHolder.ShelfViewHolder(LibraryShelfItemBinding.inflate(inflater, parent, false), listener)
        }
    }

    override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
        when (holder) {
            is ContentViewHolder.HeaderViewHolder -> {
                val context = holder.itemView.context
                holder.binding.title.text = context.getString(
                    R.string.library_header,
                    profile?.username.orEmpty(),
                    selectedLanguage?.title.orEmpty(),
                    notificationCount,
                    newWords,
                )
            }
            is ContentViewHolder.ShelfViewHolder -> holder.bind(getItem(position) as AdapterItem.ShelfItem, position - 1, counters)
        }
    }

    sealed class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        class HeaderViewHolder(val binding: LibraryHeaderItemBinding) : ContentViewHolder(binding.root)

        class ShelfViewHolder(val binding: LibraryShelfItemBinding, private val listener: Listener) :
            ContentViewHolder(binding.root) {
            val itemsAdapter = ItemsAdapter(listener)

            init {
                val layoutManager = LinearLayoutManager(binding.root.context, RecyclerView.HORIZONTAL, false)
                binding.recyclerView.layoutManager = layoutManager
                binding.recyclerView.adapter = itemsAdapter
                binding.recyclerView.addOnScrollListener(
                    object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            // The shelf's end in sight asks for its next page.
                            if (dx > 0 && layoutManager.findLastVisibleItemPosition() >= itemsAdapter.itemCount - 1) {
                                listener.onLoadNextLibraryPage()
                            }
                        }
                    },
                )
            }

            fun bind(item: AdapterItem.ShelfItem, index: Int, counters: Map<Int, LibraryItemCounter>) {
                binding.title.text = item.shelf.title
                binding.tabs.removeAllViews()
                if (item.shelf.tabs.size > 1) {
                    item.shelf.tabs.forEachIndexed { tabIndex, tab ->
                        val tabView = TextView(binding.root.context)
                        tabView.text = tab.title
                        tabView.isSelected = tabIndex == item.tab
                        tabView.setOnClickListener { listener.onUpdateSettings(index, tabIndex, tab, it, true) }
                        binding.tabs.addView(tabView)
                    }
                }
                if (item.items.isEmpty()) binding.empty.visible() else binding.empty.gone()
                binding.empty.setOnClickListener { listener.onUpdateSection(index) }
                itemsAdapter.counters = counters
                itemsAdapter.downloading = item.downloading
                itemsAdapter.submitList(item.items)
                itemsAdapter.notifyDataSetChanged()
            }
        }
    }

    /** A shelf's lessons and courses; courses can be downloaded, and their download cancelled. */
    class ItemsAdapter(private val listener: Listener) :
        ListAdapter<LibraryItem, ItemsAdapter.EntryViewHolder>(ItemDiffCallback()) {

        var counters: Map<Int, LibraryItemCounter> = emptyMap()

        var downloading: Set<Int> = emptySet()

        class EntryViewHolder(val binding: LibraryEntryItemBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            EntryViewHolder(LibraryEntryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: EntryViewHolder, position: Int) {
            val item = getItem(position)
            val binding = holder.binding
            val resources = binding.root.resources
            val counter = counters[item.id]
            binding.titleView.text = item.title
            binding.detailsView.text = if (item.type == LibraryItemType.Collection.value) {
                resources.getQuantityString(R.plurals.lesson_count, counter?.lessonsCount ?: item.lessonsCount ?: 0, counter?.lessonsCount ?: item.lessonsCount ?: 0)
            } else {
                item.collectionTitle
            }
            binding.wordsView.text = resources.getString(
                R.string.library_item_words,
                counter?.newWordsCount ?: item.newWordsCount ?: 0,
                counter?.cardsCount ?: item.cardsCount ?: 0,
            )
            binding.card.setOnClickListener { listener.onItemClicked(item) }
            val isCourse = item.type == LibraryItemType.Collection.value
            val isDownloading = item.id in downloading
            if (isCourse && !isDownloading) binding.download.visible() else binding.download.gone()
            if (isCourse && isDownloading) binding.cancel.visible() else binding.cancel.gone()
            binding.download.setOnClickListener { listener.onDownloadCourse(item.id) }
            binding.cancel.setOnClickListener { listener.onCancelDownload(item.id) }
        }
    }

    class ItemDiffCallback : DiffUtil.ItemCallback<LibraryItem>() {
        override fun areItemsTheSame(a: LibraryItem, b: LibraryItem) = a.id == b.id && a.type == b.type

        override fun areContentsTheSame(a: LibraryItem, b: LibraryItem) = a == b
    }

    class DiffCallback : DiffUtil.ItemCallback<AdapterItem>() {
        override fun areItemsTheSame(a: AdapterItem, b: AdapterItem) =
            a === b || a is AdapterItem.ShelfItem && b is AdapterItem.ShelfItem && a.shelf.code == b.shelf.code

        override fun areContentsTheSame(a: AdapterItem, b: AdapterItem) = a == b
    }

    companion object {
        private const val HEADER = 0
        private const val SHELF = 1
    }
}
