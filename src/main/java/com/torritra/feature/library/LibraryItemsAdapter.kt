/*
 * Renders the library list as a RecyclerView ListAdapter over the sealed AdapterItem model:
 * lessons, courses, their hidden (blacklist) variants, a tab header, loading placeholders and an
 * empty state. getItemViewType maps each item to the ordinal of a CollectionsListItemType
 * constant, onCreateViewHolder turns that ordinal back into the matching ItemViewHolder subclass,
 * and onBindViewHolder casts the item at that position to the type the holder expects. List
 * updates go through AdapterItemDiffCallback, which pairs rows by id or by class and rebinds them
 * when data-class equality fails. Click listeners are built on every bind from the holder, this
 * adapter and the item, while the header row owns its own tabs adapter built from
 * libraryInteraction.
 */
package com.torritra.feature.library

import actions.LessonBlacklistRemoveListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import coil.Coil
import coil.request.ImageRequest
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import clicks.CourseBlacklistRemoveListener
import com.bumptech.glide.Glide
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.LibraryItemCounter
import com.torritra.core.model.library.LibraryItemDownload
import com.torritra.core.model.library.LibraryLessonAudioDownload
import com.torritra.core.ui.ImageSize
import com.torritra.feature.library.databinding.CourseBlacklistItemBinding
import com.torritra.feature.library.databinding.CourseItemBinding
import com.torritra.feature.library.databinding.CourseLoadingItemBinding
import com.torritra.feature.library.databinding.EmptyItemListBinding
import com.torritra.feature.library.databinding.LessonBlacklistItemBinding
import com.torritra.feature.library.databinding.LessonItemBinding
import com.torritra.feature.library.databinding.LessonLoadingItemBinding
import com.torritra.core.ui.SpaceItemDecoration as SpacingDecoration
import libraryui.CourseClickListener
import libraryui.CourseImageListener
import libraryui.CourseLongClickListener
import libraryui.LessonClickListener
import libraryui.LessonImageListener
import libraryui.LessonLongClickListener
import libraryui.LibraryInteraction
import libraryui.LibraryTabsAdapter
import libraryui.TabConfigurator
import listeners.CourseBlacklistOpenListener
import listeners.LessonBlacklistOpenListener
import com.torritra.feature.library.databinding.TabsBinding
import com.torritra.core.common.util.DateUtils
import com.torritra.core.ui.ViewExtensions.colorFromAttr
import com.torritra.core.ui.dpToPx
import com.torritra.core.ui.gone
import com.torritra.core.ui.invisible
import com.torritra.core.ui.visible

/**
 * In this class libraryInteraction is passed only to each header holder's LibraryTabsAdapter; the
 * row listeners receive the adapter itself plus a LibraryInteraction constant.
 */
class LibraryItemsAdapter(
    val libraryInteraction: LibraryInteraction
) : ListAdapter<LibraryItemsAdapter.AdapterItem, LibraryItemsAdapter.ItemViewHolder>(
    AdapterItemDiffCallback()
) {

    /**
     * Each subclass pairs with exactly one CollectionsListItemType value: onCreateViewHolder
     * creates it from that value and onBindViewHolder dispatches on its class.
     */
    sealed class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        class LessonViewHolder(
            val binding: LessonItemBinding
        ) : ItemViewHolder(binding.root)

        /**
         * Keeps only the inflated root; onBindViewHolder binds nothing into it, so the row shows
         * its layout exactly as inflated.
         */
        class LessonLoadingViewHolder(
            itemView: View
        ) : ItemViewHolder(itemView)

        class LessonBlacklistViewHolder(
            val binding: LessonBlacklistItemBinding
        ) : ItemViewHolder(binding.root)

        class CourseViewHolder(
            val binding: CourseItemBinding
        ) : ItemViewHolder(binding.root)

        class CourseBlacklistViewHolder(
            val binding: CourseBlacklistItemBinding
        ) : ItemViewHolder(binding.root)

        /**
         * Works like LessonLoadingViewHolder, but for the course loading layout.
         */
        class CourseLoadingViewHolder(
            itemView: View
        ) : ItemViewHolder(itemView)

        /**
         * Header row that hosts a nested horizontal list of tabs. Its tabsAdapter lives as long as
         * the holder, so every rebind reuses the same adapter instead of creating a new one.
         */
        class HeaderSelectableViewHolder(
            val binding: TabsBinding,
            libraryInteraction: LibraryInteraction
        ) : ItemViewHolder(binding.root) {
            val tabsAdapter: LibraryTabsAdapter = LibraryTabsAdapter(
                libraryInteraction
            )

            init {
                binding.root.context.apply {
                    // Horizontal and not reversed, so tabs run from the start edge in list order.
                    val layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
                    val recyclerView = binding.recyclerView
                    recyclerView.layoutManager = layoutManager
                    // Drop decorations left from an earlier setup before adding the spacing
                    while (recyclerView.itemDecorationCount > 0) {
                        recyclerView.removeItemDecorationAt(0)
                    }
                    // The 16 dp gap goes through dpToPx for the current context and is passed to
                    // the decoration as an Int.
                    val space = dpToPx(recyclerView.context, 16)
                    recyclerView.addItemDecoration(SpacingDecoration(space.toInt()))
                    val animator = recyclerView.itemAnimator
                    // A zero change duration makes tab updates redraw at once instead of
                    // cross-fading; the ?. skips this when the list has no item animator.
                    animator?.changeDuration = 0L
                }
            }
        }

        class EmptyViewHolder(
            itemView: View
        ) : ItemViewHolder(itemView)
    }

    /**
     * The data classes compare by all their constructor fields, and AdapterItemDiffCallback relies
     * on that; the three objects have one instance each.
     */
    sealed class AdapterItem {

        data class HeaderSelectable(
            val tabs: List<String>
        ) : AdapterItem()

        /**
         * counter may be null, and the course row then shows 0 for its word counts; both download
         * flags default to false.
         */
        data class Course(
            val course: LibraryItem,
            val counter: LibraryItemCounter?,
            val isDownloaded: Boolean = false,
            val isDownloading: Boolean = false,
            val shelfName: String,
            val shelfCode: String,
            val shelfOriginalTitle: String
        ) : AdapterItem()

        /**
         * Hidden rows carry only the LibraryItem, so both their identity and their contents come
         * from it.
         */
        data class CourseBlacklist(val course: LibraryItem) : AdapterItem()

        object CourseLoadingItem : AdapterItem()

        /**
         * With a null counter the row shows zero counts and progress 0 unless the lesson is
         * completed; the download fields default to null.
         */
        data class Lesson(
            val lesson: LibraryItem,
            val counter: LibraryItemCounter?,
            val lessonDownload: LibraryItemDownload? = null,
            val lessonDataDownload: LibraryLessonAudioDownload? = null,
            val shouldShowCourseTitle: Boolean = true,
            val shelfName: String,
            val shelfCode: String,
            val shelfOriginalTitle: String
        ) : AdapterItem()

        data class LessonBlacklist(val lesson: LibraryItem) : AdapterItem()

        object EmptyItem : AdapterItem()

        object LessonLoadingItem : AdapterItem()
    }

    /**
     * The ordinal of each constant is the int view type, so getItemViewType and onCreateViewHolder
     * stay in step only while both go through these constants.
     */
    enum class CollectionsListItemType {
        Lesson,
        Course,
        Search,
        HeaderSelectable,
        LessonLoading,
        CourseLoading,
        Empty,
        LessonBlacklist,
        CourseBlacklist
    }

    /**
     * The when is an expression over the sealed AdapterItem, so a new subclass fails to compile
     * until it is mapped here. Objects are matched by equality and data classes by is; for
     * example, EmptyItem at position 0 yields Empty.ordinal, which onCreateViewHolder turns into
     * an EmptyViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is AdapterItem.Course -> CollectionsListItemType.Course
            AdapterItem.CourseLoadingItem -> CollectionsListItemType.CourseLoading
            is AdapterItem.HeaderSelectable -> CollectionsListItemType.HeaderSelectable
            is AdapterItem.Lesson -> CollectionsListItemType.Lesson
            AdapterItem.LessonLoadingItem -> CollectionsListItemType.LessonLoading
            AdapterItem.EmptyItem -> CollectionsListItemType.Empty
            is AdapterItem.LessonBlacklist -> CollectionsListItemType.LessonBlacklist
            is AdapterItem.CourseBlacklist -> CollectionsListItemType.CourseBlacklist
        }.ordinal
    }

    /**
     * Each branch casts getItem(position) to the item type that getItemViewType paired with this
     * holder, and a mismatch would throw ClassCastException. Every view property a row can change
     * is set again on each bind, because a recycled holder still shows whatever item it displayed
     * before.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder.LessonViewHolder -> {
                val item = getItem(position) as AdapterItem.Lesson
                val binding = holder.binding

                val lessonItem = item.lesson

                // Reset at the start of every bind so a recycled row begins with its cover shown
                // and its loading indicator hidden.
                binding.coverContainer.visible()
                binding.loading.gone()

                val lessonSize = ImageSize.Medium
                val imageUrl = lessonItem.imageUrl
                val originalImageUrl = lessonItem.originalImageUrl
                val imageUrlToLoad = resolveImageUrl(
                    originalImageUrl,
                    imageUrl,
                    lessonSize
                )
                // Both scale types are assigned so a recycled cover never keeps another row's
                // mode: rows with an originalImageUrl are cropped to fill, and the rest are fitted
                // whole.
                val shouldCrop = originalImageUrl != null
                if (shouldCrop) {
                    binding.cover.scaleType = ImageView.ScaleType.CENTER_CROP
                } else {
                    binding.cover.scaleType = ImageView.ScaleType.FIT_CENTER
                }
                // Resolved from the theme on each bind and painted behind the cover, where it
                // shows wherever a fitted image leaves empty space.
                val background = colorFromAttr(
                    holder.itemView.context,
                    R.attr.colorSurfaceContainerLow
                )
                binding.coverContainer.setBackgroundColor(background)

                // Coil loads the image into binding.cover asynchronously and shows the book icon
                // both while loading and on failure; LessonImageListener receives the binding so
                // it can react to how the request ends.
                val imageLoader = Coil.imageLoader(binding.cover.context)
                val request = ImageRequest.Builder(binding.cover.context).apply {
                    data(imageUrlToLoad)
                    target(binding.cover)
                    crossfade(true)
                    placeholder(R.drawable.ic_book_24)
                    error(R.drawable.ic_book_24)
                    listener(LessonImageListener(binding))
                }
                imageLoader.enqueue(request.build())

                // Clearing first cancels any Glide load still pending on this recycled view, so
                // the previous item's secondary image cannot appear on this row.
                Glide.with(holder.itemView.context).clear(binding.secondaryImage)
                val secondaryImageUrl = lessonItem.secondaryImageUrl
                if (secondaryImageUrl != null) {
                    binding.secondaryImage.loadImage(
                        secondaryImageUrl,
                        4f,
                        12
                    )
                    binding.secondaryImage.visible()
                } else {
                    // INVISIBLE rather than GONE keeps the image's space, so rows with and without
                    // a secondary image have the same layout.
                    binding.secondaryImage.invisible()
                }

                binding.titleView.text = lessonItem.title
                binding.statusView.visible()
                // Private lessons show the source name with the book icon on the left; other
                // lessons show the collection title and clear all icons, which a recycled row
                // might still carry.
                if (lessonItem.isPrivate()) {
                    binding.sourceTextView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_book_24,
                        0,
                        0,
                        0
                    )
                    binding.sourceTextView.text = lessonItem.source?.name
                } else {
                    binding.sourceTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    binding.sourceTextView.text = lessonItem.collectionTitle
                }
                // Only an explicit true counts as completed and gives 100. A null or false value
                // falls back to the counter's progress, and a missing counter or progress gives 0;
                // for example, isCompleted null with progress 40 binds 40.
                val isOpened = lessonItem.isCompleted == true
                val lessonCounter = item.counter
                if (isOpened) {
                    binding.statusView.progress = 100
                } else {
                    binding.statusView.progress = lessonCounter?.progress?.toInt() ?: 0
                }

                // statusView was made visible above, so this hides it again when isTaken is null
                // or the lesson is private. INVISIBLE keeps its space in the layout.
                if (binding.statusView.visibility != View.INVISIBLE && (lessonItem.isTaken == null || lessonItem.isPrivate())) {
                    binding.statusView.visibility = View.INVISIBLE
                }

                // A null counter shows 0 in all three fields; the to-review figure is taken from
                // newWordsCount.
                binding.knownTextView.text = (lessonCounter?.knownWordsCount ?: 0).toString()
                binding.toReviewTextView.text = (lessonCounter?.newWordsCount ?: 0).toString()
                binding.totalTextView.text = (lessonCounter?.cardsCount ?: 0).toString()

                // duration is multiplied by 1000 before it reaches formatDuration, so 95 is passed
                // as 95000, and a null duration passes 0.
                val durationSeconds = lessonItem.duration
                val durationText = DateUtils.formatDuration((durationSeconds?.toLong() ?: 0L) * 1000)
                binding.durationView.visible()
                if (durationText.isNotBlank()) {
                    binding.durationView.text = durationText
                    binding.durationView.visible()
                } else {
                    // Lessons without a duration only show a placeholder when shared or private
                    if (lessonItem.status == "shared" || lessonItem.status == "private") {
                        binding.durationView.text = "--:--"
                        binding.durationView.visible()
                    } else {
                        binding.durationView.gone()
                    }
                }

                // Listeners are replaced on every bind so a click acts on this item and not on
                // whatever the recycled holder showed earlier.
                binding.card.setOnClickListener(
                    LessonClickListener(holder, this, item)
                )
                binding.card.setOnLongClickListener(
                    LessonLongClickListener(holder, this, item)
                )
            }

            is ItemViewHolder.LessonBlacklistViewHolder -> {
                // Hidden lesson rows are titled with the source name, or with an empty string when
                // the lesson has no source.
                val item = getItem(position) as AdapterItem.LessonBlacklist
                val binding = holder.binding

                val lessonItem = item.lesson

                binding.titleView.text = lessonItem.source?.name ?: ""

                // Both buttons get listeners built from an interaction constant and this adapter,
                // and the open listener also receives the holder.
                binding.unblacklist.setOnClickListener(
                    LessonBlacklistRemoveListener(LibraryInteraction.LESSON_UNHIDE, this)
                )

                binding.lingqsIgnored.setOnClickListener(
                    LessonBlacklistOpenListener(holder, LibraryInteraction.LESSON_OPEN, this)
                )
            }

            is ItemViewHolder.CourseViewHolder -> {
                // Course binding repeats the lesson steps for the cover and the secondary image,
                // but it sets no status, duration or source views.
                val item = getItem(position) as AdapterItem.Course
                val binding = holder.binding

                val courseItem = item.course

                val courseSize = ImageSize.Medium
                val imageUrl = courseItem.imageUrl
                val originalImageUrl = courseItem.originalImageUrl
                val imageUrlToLoad = resolveImageUrl(
                    originalImageUrl,
                    imageUrl,
                    courseSize
                )
                val shouldCrop = originalImageUrl != null
                if (shouldCrop) {
                    binding.cover.scaleType = ImageView.ScaleType.CENTER_CROP
                } else {
                    binding.cover.scaleType = ImageView.ScaleType.FIT_CENTER
                }
                val background =
                    colorFromAttr(holder.itemView.context, R.attr.colorSurfaceContainerLow)
                binding.coverContainer.setBackgroundColor(background)

                val imageLoader = Coil.imageLoader(binding.cover.context)
                val request = ImageRequest.Builder(binding.cover.context).apply {
                    data(imageUrlToLoad)
                    target(binding.cover)
                    crossfade(true)
                    placeholder(R.drawable.ic_book_24)
                    error(R.drawable.ic_book_24)
                    listener(CourseImageListener(binding))
                }
                imageLoader.enqueue(request.build())

                Glide.with(holder.itemView.context).clear(binding.secondaryImage)
                val secondaryImageUrl = courseItem.secondaryImageUrl
                if (secondaryImageUrl != null) {
                    binding.secondaryImage.loadImage(
                        secondaryImageUrl,
                        4f,
                        12
                    )
                    binding.secondaryImage.visible()
                } else {
                    binding.secondaryImage.invisible()
                }

                binding.titleView.text = courseItem.title
                val courseCounter = item.counter
                // Course rows have no known-words field; a null counter again shows 0 for both
                // counts.
                binding.toReviewTextView.text = (courseCounter?.newWordsCount ?: 0).toString()
                binding.totalTextView.text = (courseCounter?.cardsCount ?: 0).toString()

                // The counter's lesson count wins over the course's own count; both the quantity
                // and the format argument fall back to 0.
                binding.lessonsTextView.text = holder.itemView.context.resources.getQuantityString(
                    R.plurals.lesson_count,
                    courseCounter?.lessonsCount ?: courseItem.lessonsCount ?: 0,
                    courseCounter?.lessonsCount ?: courseItem.lessonsCount ?: 0
                )

                // As with lessons, listeners are replaced on every bind, and the item passed to
                // them carries the shelf fields.
                binding.card.setOnClickListener(
                    CourseClickListener(holder, this, item)
                )
                binding.card.setOnLongClickListener(
                    CourseLongClickListener(
                        holder,
                        this,
                        item
                    )
                )
            }

            is ItemViewHolder.CourseBlacklistViewHolder -> {
                // Unlike the lesson variant, the course open listener receives the item rather
                // than the holder.
                val item = getItem(position) as AdapterItem.CourseBlacklist
                val binding = holder.binding

                val courseItem = item.course

                binding.titleView.text = courseItem.title

                binding.unblacklist.setOnClickListener(
                    CourseBlacklistRemoveListener(LibraryInteraction.COURSE_UNHIDE, this)
                )

                binding.lingqsIgnored.setOnClickListener(
                    CourseBlacklistOpenListener(this, LibraryInteraction.COURSE_OPEN, item)
                )
            }

            is ItemViewHolder.HeaderSelectableViewHolder -> {
                val item = getItem(position) as AdapterItem.HeaderSelectable
                // swapAdapter attaches this holder's own tabsAdapter, and false keeps the existing
                // child views instead of removing and recycling them.
                holder.binding.recyclerView.swapAdapter(holder.tabsAdapter, false)
                // Submitting null first empties the tab list, so the next submitList has no
                // previous list to diff against and inserts every tab fresh. TabConfigurator is
                // the commit callback, which runs once the new list has been applied.
                holder.tabsAdapter.submitList(null)
                holder.tabsAdapter.submitList(item.tabs, TabConfigurator())
            }

            is ItemViewHolder.EmptyViewHolder -> {

            }

            is ItemViewHolder.CourseLoadingViewHolder -> {

            }

            is ItemViewHolder.LessonLoadingViewHolder -> {

            }
        }
    }

    /**
     * viewType is an ordinal produced by getItemViewType, and any value not listed below throws
     * IllegalStateException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return when (viewType) {
            CollectionsListItemType.Lesson.ordinal -> {
                // Inflated with attachToRoot false because RecyclerView attaches the view itself;
                // parent is still passed so the root's layout params are resolved against it.
                val binding = LessonItemBinding.bind(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.lesson_item,
                        parent,
                        false
                    )
                )
                ItemViewHolder.LessonViewHolder(
                    binding = binding
                )
            }

            CollectionsListItemType.LessonLoading.ordinal -> {
                val binding = LessonLoadingItemBinding.bind(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.lesson_loading_item,
                        parent,
                        false
                    )
                )
                ItemViewHolder.LessonLoadingViewHolder(
                    itemView = binding.root
                )
            }

            CollectionsListItemType.LessonBlacklist.ordinal -> {
                val binding = LessonBlacklistItemBinding.bind(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.lesson_blacklist_item,
                        parent,
                        false
                    )
                )
                ItemViewHolder.LessonBlacklistViewHolder(
                    binding = binding
                )
            }

            CollectionsListItemType.Course.ordinal -> {
                val binding = CourseItemBinding.bind(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.course_item,
                        parent,
                        false
                    )
                )
                ItemViewHolder.CourseViewHolder(
                    binding = binding
                )
            }

            CollectionsListItemType.CourseBlacklist.ordinal -> {
                val binding = CourseBlacklistItemBinding.bind(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.course_blacklist_item,
                        parent,
                        false
                    )
                )
                ItemViewHolder.CourseBlacklistViewHolder(
                    binding = binding
                )
            }

            CollectionsListItemType.CourseLoading.ordinal -> {
                val binding = CourseLoadingItemBinding.bind(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.course_loading_item,
                        parent,
                        false
                    )
                )
                ItemViewHolder.CourseLoadingViewHolder(
                    itemView = binding.root
                )
            }

            CollectionsListItemType.Empty.ordinal -> {
                val binding = EmptyItemListBinding.bind(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.empty_item_list,
                        parent,
                        false
                    )
                )
                ItemViewHolder.EmptyViewHolder(
                    itemView = binding.root
                )
            }

            // The header is the only type built with the binding's own inflate, which does the
            // inflation and the binding in one call.
            CollectionsListItemType.HeaderSelectable.ordinal -> {
                val binding = TabsBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                ItemViewHolder.HeaderSelectableViewHolder(
                    binding = binding,
                    libraryInteraction = libraryInteraction
                )
            }

            else -> throw IllegalStateException()
        }
    }

    /**
     * Works in two steps: areItemsTheSame decides whether two rows are the same entry, and
     * areContentsTheSame, asked only for such pairs, decides whether that row must be rebound.
     */
    class AdapterItemDiffCallback : DiffUtil.ItemCallback<AdapterItem>() {

        /**
         * Data-class equality covers every constructor field, so a Lesson whose counter, download
         * state or shelf fields change gets rebound. The header is compared by its tabs alone.
         */
        override fun areContentsTheSame(a: AdapterItem, b: AdapterItem): Boolean {
            return when (a) {
                is AdapterItem.Lesson -> {
                    (b is AdapterItem.Lesson && a == b)
                }

                is AdapterItem.LessonBlacklist -> {
                    (b is AdapterItem.LessonBlacklist && a == b)
                }

                is AdapterItem.Course -> {
                    (b is AdapterItem.Course && a == b)
                }

                is AdapterItem.CourseBlacklist -> {
                    (b is AdapterItem.CourseBlacklist && a == b)
                }

                is AdapterItem.HeaderSelectable -> {
                    (b is AdapterItem.HeaderSelectable && a.tabs == b.tabs)
                }

                // Placeholders are stateless objects, so two of the same kind always have equal
                // contents.
                AdapterItem.LessonLoadingItem -> {
                    (b is AdapterItem.LessonLoadingItem)
                }

                AdapterItem.CourseLoadingItem -> {
                    (b is AdapterItem.CourseLoadingItem)
                }

                AdapterItem.EmptyItem -> {
                    (b is AdapterItem.EmptyItem)
                }
            }
        }

        /**
         * Lessons and courses, hidden or not, match by the id of their LibraryItem; for example, a
         * Lesson whose counter changed keeps its id and is updated in place. Everything else
         * matches by class, so a header with new tabs is the same row with new contents, while a
         * Lesson and a LessonBlacklist with the same id are different rows.
         */
        override fun areItemsTheSame(a: AdapterItem, b: AdapterItem): Boolean {
            return when (a) {
                is AdapterItem.Lesson -> {
                    (b is AdapterItem.Lesson && a.lesson.id == b.lesson.id)
                }

                is AdapterItem.LessonBlacklist -> {
                    (b is AdapterItem.LessonBlacklist && a.lesson.id == b.lesson.id)
                }

                is AdapterItem.Course -> {
                    (b is AdapterItem.Course && a.course.id == b.course.id)
                }

                is AdapterItem.CourseBlacklist -> {
                    (b is AdapterItem.CourseBlacklist && a.course.id == b.course.id)
                }

                else -> a.javaClass == b.javaClass
            }
        }
    }
}
