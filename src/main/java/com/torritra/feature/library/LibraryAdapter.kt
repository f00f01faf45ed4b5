/*
 * Flattens the library screen into one vertical list of typed rows, maps each row to a view type
 * and binds it. Header, download, counter and blacklist data live in adapter fields rather than in
 * the rows; each setter rebinds the affected rows through notifyRows, and binding reads the fields
 * at that moment. A shelf row holds a nested horizontal LibraryItemsAdapter in ShelfViewHolder,
 * which turns content items into cards using those fields. It sends taps, menus, tab taps and
 * scroll-to-end to Listener, while DiffCallback keys shelf rows by shelf code so a shelf updates
 * in place.
 */
package com.torritra.feature.library

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torritra.core.model.language.Language
import com.torritra.core.model.library.LibraryContentType
import com.torritra.core.model.library.LibraryItemCounter
import com.torritra.core.model.library.LibraryItemType
import com.torritra.core.model.library.LibraryShelf
import com.torritra.core.model.library.LibraryShelfType
import com.torritra.core.model.library.LibraryTab
import com.torritra.core.model.user.Profile
import com.torritra.core.ui.dpToPx
import com.torritra.feature.library.databinding.LibraryHeaderItemBinding
import com.torritra.feature.library.databinding.LibraryPromoItemBinding
import com.torritra.feature.library.databinding.LibraryShelfEmptyItemBinding
import com.torritra.feature.library.databinding.LibraryShelfHeaderItemBinding
import com.torritra.feature.library.databinding.LibraryShelfItemBinding
import com.torritra.feature.library.databinding.LibraryStatsItemBinding
import libraryui.LibraryInteraction
import tabs.LibraryTabItem
import com.torritra.core.model.library.LibraryItem as ContentItem

/**
 * The library's list, as its view model builds it: the profile, promos, the stats, then each shelf
 * with its header and its items (a [LibraryItemsAdapter] a shelf), between spacers and dividers.
 */
class LibraryAdapter(private val listener: Listener) :
    ListAdapter<LibraryAdapter.Item, LibraryAdapter.ContentViewHolder>(DiffCallback()) {

    /**
     * Every user action leaves the list through these callbacks; the adapter never edits its own
     * rows in response.
     */
    interface Listener {
        fun onItemClicked(item: ContentItem)
        /**
         * In this file the only caller is onTabClick: index is the shelf's position among the
         * headers, collectionNum is the tapped tab's position in shelf.tabs, and toggle is always
         * true.
         */
        fun onUpdateSettings(index: Int, collectionNum: Int, setting: LibraryTab, view: View, toggle: Boolean)
        /**
         * Called when an empty shelf's card is tapped, with that shelf's index among the headers.
         */
        fun onUpdateSection(position: Int)
        fun onOpenAll(titleId: Int, date: String, courses: List<ContentItem>, demo: Boolean, lid: String, sid: String)
        /**
         * Both download callbacks come from a course's long-press menu with the course's id, and
         * only one of the two is offered at a time.
         */
        fun onCancelDownload(courseId: Int)
        fun onDownloadCourse(courseId: Int)
        /**
         * Called from a shelf's horizontal scroll when its last row comes into view.
         */
        fun onLoadNextLibraryPage()

        /** An action of an item's menu, or of its blacklist card. */
        fun onItemAction(item: ContentItem, action: ItemAction)
        fun onPinShelf(shelf: LibraryShelf)
        /**
         * Called from the promo row's close button, which shows only when the first placement can
         * be closed.
         */
        fun onClosePromo()
    }

    /**
     * Like, Save and Hide come from the long-press menus; Unhide comes only from a blacklist card.
     */
    enum class ItemAction { Like, Save, Hide, Unhide }

    /** The rows of the list. */
    sealed class Item {
        /**
         * Binding ignores this row's own fields and reads the adapter's profile, language, counts
         * and totals instead. Changes to those reach the row through notifyRows, not through a new
         * list.
         */
        data class Profile(val profile: com.torritra.core.model.user.Profile, val flag: Boolean) : Item()
        /**
         * The height is in dp and is converted at bind time, so 16 becomes dpToPx(context, 16)
         * pixels.
         */
        data class Spacer(val height: Int) : Item()
        /**
         * Only the first placement is bound. An empty list gets the SPACE type and a zero-height
         * view.
         */
        data class Section(val placements: List<LibraryPromo>) : Item()
        /**
         * While isLoading is true, the row shows the loading text in place of the numbers.
         */
        data class StudyStats(
            val isLoading: Boolean = false,
            val knownWords: Int = 0,
            val todayScore: Int = 0,
            val dailyGoal: Int = 0,
            val weeklyStreak: Int = 0,
            val weeklyAvg: Double = 0.0,
            val lastWeekScore: Int = 0,
        ) : Item()
        /**
         * Separator and Divider share the LINE type and bind as a 1 dp view with the divider
         * drawable. Because they are objects, DiffCallback counts every Separator as the same
         * item.
         */
        object Separator : Item()
        object Divider : Item()
        /**
         * The tabs here are what isTabSelected reads. The header's position among all headers is
         * the shelf index that the callbacks receive.
         */
        data class ShelfHeader(val title: String, val shelf: LibraryShelf, val tabs: List<LibraryTabItem>) : Item()

        /** A shelf's items; [items] is what the shelf shows. */
        data class ShelfItems(val shelf: LibraryShelf, val items: ShelfContent) : Item() {
            /**
             * Gives the row's content under the name the shelf holder reads.
             */
            val content: ShelfContent get() = items
        }

        /** A shelf without items: the kinds of items that would fill it. */
        data class ShelfEmpty(val shelf: LibraryShelf, val items: ShelfContent.Empty) : Item() {
            val content: ShelfContent.Empty get() = items
        }

        /**
         * Inflates the loading layout and binds nothing.
         */
        data class ShelfLoading(val shelf: LibraryShelf) : Item()

        /** The course that plays, to resume. */
        object ResumePlayingWidget : Item()
    }

    /** What a shelf shows: its items, or the kinds of items that would fill it. */
    sealed class ShelfContent {
        /**
         * Typed as Any. ShelfViewHolder keeps only the LibraryItem instances and drops the rest.
         */
        abstract val items: List<Any>

        data class Loaded(
            override val items: List<Any>,
            val viewedContent: List<ContentItem>,
            val favoriteIds: Set<Int>,
            val completedIds: Set<Int>,
        ) : ShelfContent()

        data class Empty(override val items: List<LibraryContentType>) : ShelfContent()
    }

    /** The items as a fetch left them: an empty shelf of lessons ([display]) or of the user's own lessons. */
    object LibraryItem {
        /**
         * Shares the SHELF_EMPTY type with ShelfEmpty. Because it carries no shelf, its card's tap
         * does nothing.
         */
        data class EmptyShelf(val display: Boolean, val sourcesDisplay: Boolean) : Item()
    }

    /**
     * This setter and the next four rebind only Profile rows, since only the header binding reads
     * these values.
     */
    var profile: Profile? = null
        set(value) { field = value; notifyRows<Item.Profile>() }

    var notificationCount = 0
        set(value) { field = value; notifyRows<Item.Profile>() }

    var selectedLanguage: Language? = null
        set(value) { field = value; notifyRows<Item.Profile>() }

    /** The count of the user's new cards. */
    var newWords = 0
        set(value) { field = value; notifyRows<Item.Profile>() }

    /** Today's known and new words, over the user's languages. */
    var totalStudied: LingQsKnownByDay? = null
        set(value) { field = value; notifyRows<Item.Profile>() }

    /**
     * Keyed by item id and read in toRow. Setting it rebinds every shelf row, which resubmits that
     * shelf's nested list.
     */
    var counters: Map<Int, LibraryItemCounter> = emptyMap()
        set(value) { field = value; notifyRows<Item.ShelfItems>() }

    /** The courses downloading, and those downloaded. */
    var downloading: Set<Int> = emptySet()
        set(value) { field = value; notifyRows<Item.ShelfItems>() }

    var downloaded: Set<Int> = emptySet()
        set(value) { field = value; notifyRows<Item.ShelfItems>() }

    /**
     * Holds course ids, matched against item.id. Only collection items are checked against it, and
     * a match shows a blacklist card instead of the course.
     */
    var blacklistedCourses: Set<Any?> = emptySet()
        set(value) { field = value; notifyRows<Item.ShelfItems>() }

    /**
     * Holds source names, matched against a non-collection item's source name. A match shows a
     * blacklist card instead of the lesson.
     */
    var blacklistedSources: Set<Any?> = emptySet()
        set(value) { field = value; notifyRows<Item.ShelfItems>() }

    /**
     * Walks the current list and calls notifyItemChanged for each row of type T. The type is
     * reified so the check works at runtime. A list with a Profile row at index 0 gets
     * notifyItemChanged(0).
     */
    private inline fun <reified T : Item> notifyRows() =
        currentList.forEachIndexed { index, item -> if (item is T) notifyItemChanged(index) }

    override fun getItemViewType(position: Int): Int = when (val item = getItem(position)) {
        is Item.Profile -> PROFILE
        // A section without placements (the view model adds the continue-studying ones always) shows nothing.
        is Item.Section -> if (item.placements.isEmpty()) SPACE else SECTION
        is Item.StudyStats -> STATS
        is Item.ShelfHeader -> SHELF_HEADER
        is Item.ShelfItems -> SHELF
        is Item.ShelfEmpty, is LibraryItem.EmptyShelf -> SHELF_EMPTY
        is Item.ShelfLoading -> SHELF_LOADING
        is Item.Separator, is Item.Divider -> LINE
        is Item.Spacer, is Item.ResumePlayingWidget -> SPACE
    }

    /**
     * LINE and SPACE both fall to the last branch: a plain full-width view of height 0, sized
     * later in onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            PROFILE -> ContentViewHolder.HeaderViewHolder(LibraryHeaderItemBinding.inflate(inflater, parent, false))
            SECTION -> ContentViewHolder.PromoViewHolder(LibraryPromoItemBinding.inflate(inflater, parent, false))
            STATS -> ContentViewHolder.StatsViewHolder(LibraryStatsItemBinding.inflate(inflater, parent, false))
            SHELF_HEADER -> ContentViewHolder.ShelfHeaderViewHolder(LibraryShelfHeaderItemBinding.inflate(inflater, parent, false))
            // The shelf holder gets this adapter so it reads the current fields and listener
            // whenever it builds cards or handles a tap.
            SHELF -> ContentViewHolder.ShelfViewHolder(LibraryShelfItemBinding.inflate(inflater, parent, false), this)
            SHELF_EMPTY -> ContentViewHolder.EmptyViewHolder(LibraryShelfEmptyItemBinding.inflate(inflater, parent, false))
            SHELF_LOADING -> ContentViewHolder.LoadingViewHolder(inflater.inflate(R.layout.course_loading_item, parent, false))
            else -> ContentViewHolder.SpaceViewHolder(View(parent.context).apply { layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 0) })
        }
    }

    /**
     * Each cast below holds because getItemViewType picked the holder from the same row's type.
     */
    override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
        val item = getItem(position)
        val context = holder.itemView.context
        when (holder) {
            is ContentViewHolder.HeaderViewHolder -> {
                // Null username or language title becomes an empty string in the formatted header.
                holder.binding.title.text = context.getString(
                    R.string.library_header,
                    profile?.username.orEmpty(),
                    selectedLanguage?.title.orEmpty(),
                    notificationCount,
                    newWords,
                )
                // With no totals, the line is empty rather than hidden.
                holder.binding.studied.text = totalStudied?.let { context.getString(R.string.library_studied, it.knownCount, it.newCount) }.orEmpty()
            }
            is ContentViewHolder.PromoViewHolder -> {
                // Only the first placement is bound; an empty list never reaches here because it
                // gets the SPACE type.
                val promo = (item as Item.Section).placements.firstOrNull()
                holder.binding.promo.text = context.getString(R.string.library_promo, promo?.type.orEmpty())
                // A null promo or canClose false hides the button, though its click listener is
                // still set.
                holder.binding.close.visibility = if (promo?.canClose == true) View.VISIBLE else View.GONE
                holder.binding.close.setOnClickListener { listener.onClosePromo() }
            }
            is ContentViewHolder.StatsViewHolder -> {
                val stats = item as Item.StudyStats
                holder.binding.stats.text = if (stats.isLoading) {
                    context.getString(R.string.library_stats_loading)
                } else {
                    context.getString(R.string.library_stats, stats.knownWords, stats.todayScore, stats.dailyGoal, stats.weeklyStreak, stats.weeklyAvg)
                }
            }
            is ContentViewHolder.ShelfHeaderViewHolder -> {
                val header = item as Item.ShelfHeader
                holder.binding.title.text = header.title
                // A long tap pins the shelf at the top of the library, or unpins it.
                holder.binding.title.setOnLongClickListener {
                    listener.onPinShelf(header.shelf)
                    true
                }
            }
            is ContentViewHolder.ShelfViewHolder -> holder.bind(item as Item.ShelfItems, shelfIndex(item.shelf))
            is ContentViewHolder.EmptyViewHolder -> {
                // Safe cast because LibraryItem.EmptyShelf shares this holder. With no shelf, the
                // tap does nothing.
                val shelf = (item as? Item.ShelfEmpty)?.shelf
                holder.binding.empty.setOnClickListener { shelf?.let { listener.onUpdateSection(shelfIndex(it)) } }
            }
            is ContentViewHolder.LoadingViewHolder -> Unit
            is ContentViewHolder.SpaceViewHolder -> {
                // Sets the height from the row: a Spacer's dp value, 1 dp for lines, and 0 for an
                // empty Section or ResumePlayingWidget.
                holder.itemView.layoutParams.height = when (item) {
                    is Item.Spacer -> dpToPx(context, item.height).toInt()
                    is Item.Separator, is Item.Divider -> dpToPx(context, 1).toInt()
                    else -> 0
                }
                // Zero-height rows also get the divider drawable, but with no height it never
                // shows.
                if (item is Item.Spacer) holder.itemView.background = null else holder.itemView.setBackgroundResource(R.drawable.divider_library)
            }
        }
    }

    /** The shelf's place among the shelves, as the view model counts them. */
    private fun shelfIndex(shelf: LibraryShelf): Int =
        currentList.filterIsInstance<Item.ShelfHeader>().indexOfFirst { it.shelf.code == shelf.code }

    /**
     * Sealed, so onBindViewHolder's when covers every holder.
     */
    sealed class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        class HeaderViewHolder(val binding: LibraryHeaderItemBinding) : ContentViewHolder(binding.root)
        class PromoViewHolder(val binding: LibraryPromoItemBinding) : ContentViewHolder(binding.root)
        class StatsViewHolder(val binding: LibraryStatsItemBinding) : ContentViewHolder(binding.root)
        class ShelfHeaderViewHolder(val binding: LibraryShelfHeaderItemBinding) : ContentViewHolder(binding.root)
        class EmptyViewHolder(val binding: LibraryShelfEmptyItemBinding) : ContentViewHolder(binding.root)
        class LoadingViewHolder(itemView: View) : ContentViewHolder(itemView)
        class SpaceViewHolder(itemView: View) : ContentViewHolder(itemView)

        /** A shelf's items, in a row of their own that brings the next page at its end. */
        class ShelfViewHolder(val binding: LibraryShelfItemBinding, private val adapter: LibraryAdapter) :
            ContentViewHolder(binding.root), LibraryInteraction {
            /**
             * Read on each call so callbacks always reach the adapter's listener.
             */
            private val listener get() = adapter.listener
            private var shelf: LibraryShelf? = null
            /**
             * Stays -1 until the first bind, and is used only when shelf is null.
             */
            private var index = -1
            /**
             * Each holder keeps one nested adapter across rebinds, so submitList diffs a recycled
             * holder's old shelf against its new one.
             */
            val itemsAdapter = LibraryItemsAdapter(this)

            init {
                val layoutManager = LinearLayoutManager(binding.root.context, RecyclerView.HORIZONTAL, false)
                binding.recyclerView.layoutManager = layoutManager
                binding.recyclerView.adapter = itemsAdapter
                // Added once, so it serves whichever shelf the holder is bound to at the time.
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

            /**
             * The rows are the tab header, present only when the shelf has more than one tab, then
             * one card per content item. Three tabs and five items give 6 rows; one tab and five
             * items give 5.
             */
            fun bind(item: Item.ShelfItems, index: Int) {
                shelf = item.shelf
                this.index = index
                val items = item.content.items.filterIsInstance<ContentItem>().map { toRow(item.shelf, it) }
                // A tab without a title shows an empty label.
                val tabs = item.shelf.tabs.takeIf { it.size > 1 }?.map { it.title.orEmpty() }
                itemsAdapter.submitList(listOfNotNull(tabs?.let { LibraryItemsAdapter.AdapterItem.HeaderSelectable(it) }) + items)
            }

            /**
             * Collections are checked first: a course in blacklistedCourses gets a blacklist card,
             * otherwise a course card with its counter and download flags. Other items become a
             * blacklist card when their source name is in blacklistedSources, otherwise a lesson
             * card. The lesson card shows the course title except on the MyLessons shelf.
             */
            private fun toRow(shelf: LibraryShelf, item: ContentItem): LibraryItemsAdapter.AdapterItem {
                val counter = adapter.counters[item.id]
                return if (item.type == LibraryItemType.Collection.value) {
                    if (item.id in adapter.blacklistedCourses) {
                        LibraryItemsAdapter.AdapterItem.CourseBlacklist(item)
                    } else {
                        LibraryItemsAdapter.AdapterItem.Course(
                            item, counter, item.id in adapter.downloaded, item.id in adapter.downloading,
                            shelf.title, shelf.code, shelf.originalTitle,
                        )
                    }
                } else if (item.source?.name != null && item.source.name in adapter.blacklistedSources) {
                    LibraryItemsAdapter.AdapterItem.LessonBlacklist(item)
                } else {
                    LibraryItemsAdapter.AdapterItem.Lesson(
                        item, counter, shouldShowCourseTitle = shelf.code != LibraryShelfType.MyLessons.value,
                        shelfName = shelf.title, shelfCode = shelf.code, shelfOriginalTitle = shelf.originalTitle,
                    )
                }
            }

            override fun onLessonClick(item: LibraryItemsAdapter.AdapterItem.Lesson) = listener.onItemClicked(item.lesson)

            override fun onCourseClick(item: LibraryItemsAdapter.AdapterItem.Course) = listener.onItemClicked(item.course)

            /**
             * Like is always offered. Save shows only when isTaken is not true, so null counts as
             * not taken. Hide shows only when the lesson has a source name, which goes into its
             * label.
             */
            override fun onLessonLongClick(item: LibraryItemsAdapter.AdapterItem.Lesson, view: View) {
                val lesson = item.lesson
                val context = view.context
                val menu = PopupMenu(context, view)
                menu.menu.add(0, MENU_LIKE, 0, R.string.library_like).setOnMenuItemClickListener { listener.onItemAction(lesson, ItemAction.Like); true }
                if (lesson.isTaken != true) {
                    menu.menu.add(0, MENU_SAVE, 0, R.string.library_save).setOnMenuItemClickListener { listener.onItemAction(lesson, ItemAction.Save); true }
                }
                lesson.source?.name?.let { source ->
                    menu.menu.add(0, MENU_HIDE, 0, context.getString(R.string.library_hide_source, source))
                        .setOnMenuItemClickListener { listener.onItemAction(lesson, ItemAction.Hide); true }
                }
                menu.show()
            }

            /**
             * isDownloading is fixed when toRow builds the card, so the menu reflects the download
             * sets as of the last bind.
             */
            override fun onCourseLongClick(item: LibraryItemsAdapter.AdapterItem.Course, view: View) {
                val course = item.course
                val menu = PopupMenu(view.context, view)
                if (item.isDownloading) {
                    menu.menu.add(0, MENU_CANCEL_DOWNLOAD, 0, R.string.library_cancel_download).setOnMenuItemClickListener { listener.onCancelDownload(course.id); true }
                } else {
                    menu.menu.add(0, MENU_DOWNLOAD, 0, R.string.library_download).setOnMenuItemClickListener { listener.onDownloadCourse(course.id); true }
                }
                menu.menu.add(0, MENU_LIKE, 0, R.string.library_like).setOnMenuItemClickListener { listener.onItemAction(course, ItemAction.Like); true }
                menu.menu.add(0, MENU_HIDE, 0, R.string.library_hide_course).setOnMenuItemClickListener { listener.onItemAction(course, ItemAction.Hide); true }
                menu.show()
            }

            /**
             * For a blacklist card, the unhide action maps to Unhide and any other action opens
             * the item. Other card types are ignored.
             */
            override fun onBlacklistAction(item: LibraryItemsAdapter.AdapterItem, action: Int) {
                when (item) {
                    is LibraryItemsAdapter.AdapterItem.CourseBlacklist ->
                        if (action == LibraryInteraction.COURSE_UNHIDE) listener.onItemAction(item.course, ItemAction.Unhide)
                        else listener.onItemClicked(item.course)
                    is LibraryItemsAdapter.AdapterItem.LessonBlacklist ->
                        if (action == LibraryInteraction.LESSON_UNHIDE) listener.onItemAction(item.lesson, ItemAction.Unhide)
                        else listener.onItemClicked(item.lesson)
                    else -> Unit
                }
            }

            override fun onTabClick(position: Int, view: View) {
                // A position outside shelf.tabs, or no bound shelf, ends the tap here.
                val tab = shelf?.tabs?.getOrNull(position) ?: return
                // The shelf's index among the headers is recomputed from the current list. The
                // bound index is used only when no shelf is bound.
                listener.onUpdateSettings(shelf?.let { adapter.shelfIndex(it) } ?: index, position, tab, view, true)
            }

            /**
             * Reads the selection from this shelf's current ShelfHeader row, so it follows the
             * latest submitted list. Any missing step gives false.
             */
            override fun isTabSelected(position: Int): Boolean =
                adapter.currentList.filterIsInstance<Item.ShelfHeader>().getOrNull(shelf?.let { adapter.shelfIndex(it) } ?: index)?.tabs?.getOrNull(position)?.isSelected == true
        }
    }

    /**
     * Shelf rows match by shelf code, so new content animates as a change rather than a removal
     * and insertion. Other rows match by equality.
     */
    class DiffCallback : DiffUtil.ItemCallback<Item>() {
        override fun areItemsTheSame(a: Item, b: Item): Boolean = when (a) {
            is Item.ShelfHeader -> b is Item.ShelfHeader && a.shelf.code == b.shelf.code
            is Item.ShelfItems -> b is Item.ShelfItems && a.shelf.code == b.shelf.code
            is Item.ShelfEmpty -> b is Item.ShelfEmpty && a.shelf.code == b.shelf.code
            is Item.ShelfLoading -> b is Item.ShelfLoading && a.shelf.code == b.shelf.code
            else -> a == b
        }

        /**
         * Changes to adapter fields are not in the rows, so they never show up here; notifyRows
         * rebinds for them.
         */
        override fun areContentsTheSame(a: Item, b: Item) = a == b
    }

    companion object {
        /**
         * View types must stay distinct; LINE and SPACE both build a SpaceViewHolder.
         */
        private const val PROFILE = 0
        private const val SECTION = 1
        private const val STATS = 2
        private const val SHELF_HEADER = 3
        private const val SHELF = 4
        private const val SHELF_EMPTY = 5
        private const val SHELF_LOADING = 6
        private const val LINE = 7
        private const val SPACE = 8

        // The items of an item's menu.
        const val MENU_DOWNLOAD = 1
        /**
         * These are the PopupMenu item ids; each item has its own click listener, so the id only
         * labels the item.
         */
        const val MENU_CANCEL_DOWNLOAD = 2
        const val MENU_LIKE = 3
        const val MENU_SAVE = 4
        const val MENU_HIDE = 5
    }
}
