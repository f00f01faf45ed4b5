/*
 * A RecyclerView adapter that shows the course screen as a list of Items, all in one row layout: a
 * title, a subtitle and an optional playlist button. onBindViewHolder first resets the recycled
 * row, then sets the texts and listeners for the item's kind. Taps come back to the owner as Click
 * values through onClick. ListAdapter compares old and new lists with Diff to decide which rows
 * change.
 */
package com.torritra.feature.collections

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.LibraryItemCounter
import com.torritra.core.model.library.LibraryItemDownload
import com.torritra.core.model.library.LibraryLessonAudioDownload
import com.torritra.core.model.library.Sort
import com.torritra.feature.collections.databinding.ItemCollectionBinding

/** The course screen's rows; a tap on a lesson or on the order goes to [onClick]. */
class CollectionAdapter(private val onClick: (Click) -> Unit) :
    ListAdapter<CollectionAdapter.Item, CollectionAdapter.ViewHolder>(Diff) {

    /** The course with its counters and how it is shown. */
    data class CourseItem(
        val previewCard: LibraryItem,
        val counts: LibraryItemCounter,
        val downloading: Boolean,
        val isDownloaded: Boolean,
        val selected: Boolean,
        val invertedColors: Boolean,
        val odd: Boolean,
    ) {
        /**
         * A null title is shown as an empty string.
         */
        val courseTitle: String get() = previewCard.title.orEmpty()
        val author: String? get() = previewCard.sharedByName
    }

    /**
     * The kinds of row. LoadingItem and Loading are drawn the same way.
     */
    sealed class Item {
        data class HeaderItem(val title: String, val author: String?) : Item()
        data class InfoItem(val course: CourseItem) : Item()
        data class FilterItem(val sort: Sort) : Item()
        data class LessonItem(
            val item: LibraryItem,
            val counter: LibraryItemCounter?,
            val download: LibraryItemDownload?,
            val audioDownload: LibraryLessonAudioDownload?,
        ) : Item()
        object LoadingItem : Item()
        object Loading : Item()
    }

    /**
     * What a tap asks for. Lesson wraps a MetricDescriptor (Play, Info or Open), and SortBy
     * carries the order to switch to, not the current one.
     */
    sealed class Click {
        data class Lesson(val event: MetricDescriptor) : Click()
        data class SortBy(val sort: Sort) : Click()
        /** Make a playlist of the whole course. */
        data class Course(val course: LibraryItem) : Click()
    }

    /**
     * Every item kind uses this one layout, which is why onCreateViewHolder ignores viewType.
     */
    class ViewHolder(val binding: ItemCollectionBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemCollectionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val binding = holder.binding
        val context = binding.root.context
        /**
         * Rows are reused across kinds, so the button and the listeners are reset first. Without
         * this, a lesson's listeners or button would stay on a reused header or loading row.
         */
        binding.playlistButton.visibility = View.GONE
        binding.root.setOnClickListener(null)
        binding.root.setOnLongClickListener(null)
        /**
         * The Info subtitle uses the lesson-count plural, with a null count treated as 0 for both
         * the quantity and the number shown.
         */
        when (val item = getItem(position)) {
            is Item.HeaderItem -> bind(binding, item.title, item.author)
            is Item.InfoItem -> bind(
                binding,
                item.course.previewCard.description,
                context.resources.getQuantityString(
                    R.plurals.collection_lessons,
                    item.course.previewCard.lessonsCount ?: 0,
                    item.course.previewCard.lessonsCount ?: 0,
                ),
            ).also {
                // Only info rows and lesson rows show the playlist button. On the info row it asks
                // for a playlist of the whole course.
                binding.playlistButton.visibility = View.VISIBLE
                binding.playlistButton.setOnClickListener { onClick(Click.Course(item.course.previewCard)) }
            }
            is Item.FilterItem -> {
                // The row shows the current order's label inside the sort string.
                bind(binding, context.getString(R.string.collection_sort, context.getString(item.sort.stringRes)), null)
                // Each tap takes the next order.
                val next = Sort.entries[(item.sort.ordinal + 1) % Sort.entries.size]
                // next is computed when the row is bound. For example, with three Sort entries,
                // ordinal 2 wraps to (2 + 1) % 3 = 0, the first entry.
                binding.root.setOnClickListener { onClick(Click.SortBy(next)) }
            }
            is Item.LessonItem -> {
                // A null word count is shown as 0.
                bind(binding, item.item.title, context.getString(R.string.collection_lesson_words, item.item.wordCount ?: 0))
                binding.root.setOnClickListener { onClick(Click.Lesson(MetricDescriptor.Play(item.item, item.item.title))) }
                // Returning true consumes the long press, so a plain click does not also fire.
                binding.root.setOnLongClickListener { onClick(Click.Lesson(MetricDescriptor.Info(item.item))).let { true } }
                binding.playlistButton.visibility = View.VISIBLE
                // On lesson rows the button sends Open, the tap sends Play with the lesson's
                // title, and the long press sends Info.
                binding.playlistButton.setOnClickListener { onClick(Click.Lesson(MetricDescriptor.Open(item.item))) }
            }
            // Both loading kinds show the loading text with no subtitle.
            Item.LoadingItem, Item.Loading -> bind(binding, context.getString(R.string.collection_loading), null)
        }
    }

    /**
     * The subtitle is hidden when it is null or empty, leaving the title alone in the row.
     */
    private fun bind(binding: ItemCollectionBinding, title: String?, subtitle: String?) {
        binding.title.text = title
        binding.subtitle.text = subtitle
        binding.subtitle.visibility = if (subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private object Diff : DiffUtil.ItemCallback<Item>() {
        /**
         * Items are the same when their classes match; lessons must also share an id. The cast is
         * valid because the classes are already equal. Any two headers, infos or filters count as
         * the same item, so a new value is bound in place as a content change.
         */
        override fun areItemsTheSame(oldItem: Item, newItem: Item) =
            oldItem::class == newItem::class &&
                (oldItem !is Item.LessonItem || oldItem.item.id == (newItem as Item.LessonItem).item.id)

        /**
         * Data classes compare by their fields, and the two loading objects by identity, so a row
         * rebinds only when its fields differ.
         */
        override fun areContentsTheSame(oldItem: Item, newItem: Item) = oldItem == newItem
    }
}
