/*
 * Renders the search screen's mixed list: a search bar, a row of selectable tabs, a sort and level
 * filter, lesson and course cards, blacklisted author and course cards, and loading and empty
 * rows. Callers submit AdapterItem lists through ListAdapter, and ItemDiffCallback decides which
 * rows change. getItemViewType turns each item's subclass into a SearchListItemType ordinal,
 * onCreateViewHolder inflates the matching binding for that ordinal, and onBindViewHolder fills
 * the views and sends every click to the SearchInteraction. View holders are recycled, so each
 * bind sets every toggled visibility, drawable and tint in both branches rather than relying on
 * the layout's defaults.
 */
package com.torritra.feature.search

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import coil.load
import coil.transform.RoundedCornersTransformation
import com.torritra.core.model.LearningLevel
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.LibraryItemCounter
import com.torritra.core.model.library.LibraryItemDownload
import com.torritra.core.model.library.LibraryLessonAudioDownload
import com.torritra.core.model.library.LibraryShelfType
import com.torritra.core.model.library.Sort
import com.torritra.core.model.library.SortType
import com.torritra.core.ui.ImageSize
import com.torritra.core.common.util.DateUtils
import com.torritra.core.ui.SpaceItemDecoration
import com.torritra.core.ui.dpToPx
import com.torritra.core.ui.getColorFromAttr
import com.torritra.core.ui.gone
import com.torritra.core.ui.invisible
import com.torritra.core.ui.visible
import com.torritra.feature.search.databinding.SearchCourseBlacklistItemBinding
import com.torritra.feature.search.databinding.SearchCourseItemBinding
import com.torritra.feature.search.databinding.SearchEmptyItemBinding
import com.torritra.feature.search.databinding.SearchLessonBlacklistItemBinding
import com.torritra.feature.search.databinding.SearchLessonItemBinding
import com.torritra.feature.search.databinding.SearchLoadingItemBinding
import com.torritra.feature.search.databinding.SearchBarItemBinding
import com.torritra.feature.search.databinding.SearchFilterItemBinding
import com.torritra.feature.search.databinding.SelectableTabsHeaderBinding
import java.util.Locale

/**
 * The interaction is captured by every click listener set in onBindViewHolder and is passed to
 * each header holder's tab adapter.
 */
class SearchAdapter(val interaction: SearchInteraction) : ListAdapter<SearchAdapter.AdapterItem, SearchAdapter.ItemViewHolder>(
    ItemDiffCallback()
) {
    /**
     * The mapping must agree with onCreateViewHolder, since both use SearchListItemType ordinals
     * as the view type; the two loading objects map to different ordinals even though they share a
     * layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is AdapterItem.HeaderSelectable -> SearchListItemType.HeaderSelectable.ordinal
            is AdapterItem.Search -> SearchListItemType.Search.ordinal
            is AdapterItem.Filter -> SearchListItemType.Filter.ordinal
            is AdapterItem.Lesson -> SearchListItemType.Lesson.ordinal
            is AdapterItem.LessonBlacklist -> SearchListItemType.LessonBlacklist.ordinal
            is AdapterItem.Course -> SearchListItemType.Course.ordinal
            is AdapterItem.CourseBlacklist -> SearchListItemType.CourseBlacklist.ordinal
            AdapterItem.LessonLoadingItem -> SearchListItemType.LessonLoading.ordinal
            AdapterItem.CourseLoadingItem -> SearchListItemType.CourseLoading.ordinal
            AdapterItem.EmptyItem -> SearchListItemType.Empty.ordinal
        }
    }

    /**
     * Each branch casts getItem(position) to the item kind that matches the holder, which holds
     * because the holder was created from the same item's view type; listeners are reassigned on
     * every bind so they capture the item now at this position.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder.LessonViewHolder -> {
                val item = getItem(position) as AdapterItem.Lesson
                with(holder.binding) {
                    val itemView = holder.itemView
                    val lesson = item.lesson
                    // The URL comes from scaledImageUrl, given the lesson's image URL, original
                    // image URL and ImageSize.Medium.
                    val lessonImageUrl = scaledImageUrl(lesson.imageUrl, lesson.originalImageUrl, ImageSize.Medium)
                    // Reset before each load because a recycled view may still carry CENTER_INSIDE
                    // from an earlier failed load.
                    ivPhoto.scaleType = ImageView.ScaleType.CENTER_CROP
                    ivPhoto.load(lessonImageUrl) {
                        crossfade(true)
                        placeholder(R.drawable.search_image_placeholder)
                        error(R.drawable.search_image_placeholder)
                        // On failure the placeholder is shown with CENTER_INSIDE so it is scaled
                        // to fit without cropping.
                        listener(
                            onError = { _, _ ->
                                ivPhoto.scaleType = ImageView.ScaleType.CENTER_INSIDE
                            }
                        )
                        transformations(
                            RoundedCornersTransformation(
                                itemView.context.resources.getDimension(R.dimen.rounded_corner_dimen)
                            )
                        )
                    }
                    txtTitle.text = lesson.title

                    // Only lesson rows whose item asks for it show the collection title; the flag
                    // defaults to true.
                    if (item.shouldShowCourseTitle) {
                        txtCategory.visible()
                        txtCategory.text = lesson.collectionTitle
                    } else {
                        txtCategory.gone()
                    }
                    // A null isCompleted counts as not completed, so the bar then takes the
                    // counter's progress, or 0 when the counter or its progress is null; a
                    // completed lesson always shows 100.
                    val isTaken = lesson.isCompleted == true
                    val counter = item.counter
                    procCompleted.apply {
                        if (isTaken) {
                            progress = 100
                        } else {
                            progress = counter?.progress?.toInt() ?: 0
                        }
                    }
                    // Visibility checks lesson.isTaken, not isCompleted: the bar appears only when
                    // the counter has a progress value and isTaken is non-null.
                    if (counter?.progress != null && lesson.isTaken != null) {
                        procCompleted.show()
                    } else {
                        procCompleted.hide()
                    }

                    // Shows the new word count and the difficulty percentage, each formatted with
                    // %d, so toDifficulty must give an integer type; with 12 new words and a
                    // difficulty of 35 the text reads "12 (35%)".
                    llNewWordsTxt.text = String.format(
                        Locale.US,
                        "%d (%d%%)",
                        counter?.newWordsCount ?: 0,
                        lesson.difficulty.toDifficulty()
                    )
                    txtCards.text = (counter?.cardsCount ?: 0).toString()

                    // A lesson counts as paid and not owned only with a counter, counter.isTaken
                    // false and a price above 0; a null counter falls to the else branch, which
                    // hides the price and shows the priceView and freeView buttons.
                    val price = lesson.price
                    if (counter != null && !counter.isTaken && price > 0) {
                        txtPrice.visible()
                        priceView.gone()
                        freeView.gone()
                        txtPrice.text = String.format(
                            Locale.US, itemView.context.getString(R.string.price), price
                        )
                    } else {
                        txtPrice.gone()
                        priceView.visible()
                        freeView.visible()
                    }
                    // The llText block is hidden for that same paid case and for lessons with a
                    // video URL but no audio URL.
                    if ((counter != null && !counter.isTaken && price > 0) || (lesson.audioUrl == null && lesson.videoUrl != null)) {
                        llText.gone()
                    } else {
                        llText.visible()
                    }

                    // Without a counter the like icon is the outline one.
                    if (counter != null && counter.roseGiven) {
                        likeImage.setImageDrawable(
                            itemView.context.getDrawable(R.drawable.ic_like_fill)
                        )
                    } else {
                        likeImage.setImageDrawable(
                            itemView.context.getDrawable(R.drawable.ic_like)
                        )
                    }

                    // The filled bookmark is tinted with cardViewColor and the outline one with
                    // primaryTextColor; both branches set a tint so a recycled view never keeps
                    // the other state's colour.
                    if (counter != null && counter.isTaken) {
                        bookmarkImg.setImageDrawable(
                            itemView.context.getDrawable(R.drawable.ic_bookmark_fill)
                        )
                        bookmarkImg.setColorFilter(
                            itemView.context.getColorFromAttr(R.attr.cardViewColor)
                        )
                    } else {
                        bookmarkImg.setImageDrawable(
                            itemView.context.getDrawable(R.drawable.ic_bookmark_outline)
                        )
                        bookmarkImg.setColorFilter(
                            itemView.context.getColorFromAttr(R.attr.primaryTextColor)
                        )
                    }

                    // External lessons show the source name, or an empty string when the source is
                    // null, and skip the download state entirely.
                    if (lesson.isExternal) {
                        lessonExternal.visible()
                        lessonExternal.text = lesson.source?.name ?: ""
                        // invisible keeps the icons' layout space, so the row does not shift
                        // between external and regular lessons.
                        bookmarkImg.invisible()
                        downloadImg.invisible()
                        likeImage.invisible()
                    } else {
                        lessonExternal.gone()
                        bookmarkImg.visible()
                        downloadImg.visible()
                        likeImage.visible()

                        val prgDownload = downloadProgress
                        val lessonDownload = item.lessonDownload
                        val lessonAudioDownload =
                            item.lessonDataDownload

                        // With no lesson download and no audio download the icon is shown in the
                        // idle tint.
                        if (lessonDownload == null && lessonAudioDownload == null) {
                            downloadImg.visible()
                            prgDownload.gone()
                            downloadImg.setColorFilter(
                                itemView.context.getColorFromAttr(R.attr.primaryTextColor)
                            )
                        } else if (lessonDownload == null || lessonDownload.isDownloaded) {
                            // The audio download decides the state when the lesson download is
                            // absent or finished; only progress strictly between 0 and 100 shows
                            // the spinner, so an unfinished audio download at 0 or 100 shows the
                            // idle icon. For example, a finished lesson download with audio at 50
                            // shows the spinner.
                            if (lessonAudioDownload != null && !lessonAudioDownload.isDownloaded && lessonAudioDownload.downloadProgress > 0 && lessonAudioDownload.downloadProgress < 100
                            ) {
                                downloadImg.gone()
                                prgDownload.show()
                            } else if (lessonAudioDownload != null && lessonAudioDownload.isDownloaded) {
                                downloadImg.visible()
                                prgDownload.gone()
                                downloadImg.setColorFilter(
                                    itemView.context.getColorFromAttr(R.attr.cardViewColor)
                                )
                            } else {
                                downloadImg.visible()
                                prgDownload.gone()
                                downloadImg.setColorFilter(
                                    itemView.context.getColorFromAttr(R.attr.primaryTextColor)
                                )
                            }
                        } else {
                            // Reached when a lesson download exists and is not finished, whatever
                            // the audio state.
                            downloadImg.gone()
                            prgDownload.show()
                        }
                    }
                    // lesson.duration is multiplied by 1000, so it is read as seconds and passed
                    // to formatDuration as milliseconds; a null duration becomes 0.
                    val duration =
                        DateUtils.formatDuration(
                            (lesson.duration ?: 0) * 1000L
                        )
                    // Whatever formatDuration returns for the value decides visibility; a blank
                    // string hides the field.
                    if (duration.isBlank()) {
                        txtDuration.gone()
                    } else {
                        txtDuration.visible()
                        txtDuration.text = duration
                    }

                    // The card opens the lesson text; the other listeners below send the event or
                    // action each one names.
                    cardView.setOnClickListener {
                        interaction.onLessonEvent(item, LessonEvent.Text)
                    }
                    downloadLayout.setOnClickListener {
                        interaction.onLessonAction(item, LessonAction.Downloads)
                    }
                    llText.setOnClickListener {
                        interaction.onLessonEvent(item, LessonEvent.AddBookmark)
                    }
                    freeView.setOnClickListener {
                        interaction.onLessonEvent(item, LessonEvent.Audio)
                    }
                    priceView.setOnClickListener {
                        interaction.onLessonEvent(item, LessonEvent.Like)
                    }
                    txtPrice.setOnClickListener {
                        interaction.onLessonEvent(item, LessonEvent.Buy)
                    }
                }
            }
            is ItemViewHolder.LessonBlacklistViewHolder -> {
                val item = getItem(position) as AdapterItem.LessonBlacklist
                // A null source shows an empty name.
                holder.binding.txtCategory.text = item.lesson.source?.name ?: ""
                // Delete and open both report the whole blacklist item so the interaction can read
                // the lesson's source from it.
                holder.binding.btnDelete.setOnClickListener {
                    interaction.onBlacklistCardAction(item, BlacklistCardAction.DeleteAuthor)
                }
                holder.binding.card.setOnClickListener {
                    interaction.onBlacklistCardAction(item, BlacklistCardAction.OpenAuthor)
                }
            }
            is ItemViewHolder.CourseViewHolder -> {
                val item = getItem(position) as AdapterItem.Course
                with(holder.binding) {
                    val itemView = holder.itemView
                    val course = item.course
                    val courseImageUrl =
                        scaledImageUrl(course.imageUrl, course.originalImageUrl, ImageSize.Medium)
                    // Reset for the same reason as the lesson image, since the error listener
                    // below switches recycled views to CENTER_INSIDE.
                    ivCourse.scaleType = ImageView.ScaleType.CENTER_CROP
                    ivCourse.load(courseImageUrl) {
                        crossfade(true)
                        placeholder(R.drawable.search_image_placeholder)
                        error(R.drawable.search_image_placeholder)
                        listener(
                            onError = { _, _ ->
                                ivCourse.scaleType = ImageView.ScaleType.CENTER_INSIDE
                            }
                        )
                        transformations(
                            RoundedCornersTransformation(
                                itemView.context.resources.getDimension(R.dimen.rounded_corner_dimen)
                            )
                        )
                    }
                    val courseTitle = course.title
                    txtTitle.text = courseTitle
                    val counter = item.counter
                    // The lesson count prefers the counter, then the course value; both the quantity
                    // and the format argument fall back to 0.
                    val lessonTxt = itemView.context.resources.getQuantityString(
                        R.plurals.lessons,
                        counter?.lessonsCount ?: course.lessonsCount ?: 0,
                        counter?.lessonsCount ?: course.lessonsCount ?: 0
                    )
                    txtLessonCount.text = lessonTxt
                    // The middle dot prefixes the difficulty percentage, so a difficulty of 40
                    // yields "· 40%"; the %d conversion needs an integer from toDifficulty.
                    txtDifficulty.text = Html.fromHtml(
                        String.format(
                            Locale.US,
                            "\u00B7 %d%%",
                            course.difficulty.toDifficulty()
                        )
                    )
                    // Missing counter values show 0.
                    txtNewWords.text = (counter?.newWordsCount ?: 0).toString()
                    txtCards.text = (counter?.cardsCount ?: 0).toString()
                    // A paid course hides the download button only when a counter exists and it is
                    // not completely taken; a null counter falls to the download state below.
                    if (course.price > 0 && counter != null && !counter.isCompletelyTaken) {
                        btnDownload.gone()
                    } else {
                        // While downloading, the progress bar replaces the button; otherwise the
                        // button is tinted with cardViewColor when downloaded and primaryTextColor
                        // when not.
                        if (item.isDownloading) {
                            pBarDownload.show()
                            btnDownload.gone()
                        } else {
                            pBarDownload.gone()
                            btnDownload.visible()
                            if (item.isDownloaded) {
                                btnDownload.setColorFilter(
                                    itemView.context.getColorFromAttr(R.attr.cardViewColor)
                                )
                            } else {
                                btnDownload.setColorFilter(
                                    itemView.context.getColorFromAttr(R.attr.primaryTextColor)
                                )
                            }
                        }
                    }

                    cardView.setOnClickListener {
                        interaction.onCourseAction(item, CourseAction.CoursePage)
                    }

                    // The action is chosen from the item bound here, so a download state change
                    // only reaches this listener after the item is resubmitted and rebound.
                    downloadLayout.setOnClickListener {
                        val action = if (item.isDownloaded) { // check item downloaded
                            CourseAction.CourseDelete
                        } else {
                            CourseAction.CourseDownload
                        }
                        interaction.onCourseAction(item, action)
                    }

                    llText.setOnClickListener {
                        interaction.onCourseEvent(item)
                    }
                }
            }
            is ItemViewHolder.CourseBlacklistViewHolder -> {
                // Course blacklist cards show the course title, while lesson blacklist cards show
                // the source name.
                val item = getItem(position) as AdapterItem.CourseBlacklist
                holder.binding.txtCategory.text = item.course.title
                holder.binding.btnDelete.setOnClickListener {
                    interaction.onBlacklistCardAction(item, BlacklistCardAction.DeleteCourse)
                }
                holder.binding.card.setOnClickListener {
                    interaction.onBlacklistCardAction(item, BlacklistCardAction.OpenCourse)
                }
            }
            is ItemViewHolder.SearchViewHolder -> {
                val item = getItem(position) as AdapterItem.Search
                with(holder.binding) {
                    // A blank query leaves whatever text the field already holds.
                    if (item.query.isNotBlank()) {
                        editText.setText(item.query)
                    }
                    // Focus is requested only when the item asks for it.
                    if (item.defaultSelected) {
                        editText.requestFocus()
                    }
                    // A new listener is made on each bind, holding a reference to this adapter.
                    editText.setOnEditorActionListener(SearchEditorActionListener(this@SearchAdapter))
                }
            }
            is ItemViewHolder.FilterViewHolder -> {
                val item = getItem(position) as AdapterItem.Filter
                val itemView = holder.itemView
                // Trending shelves hide the sort spinner; every other shelf type rebuilds the
                // spinner's adapter from the sort type's options on each bind.
                if (item.libraryShelfType != LibraryShelfType.Trending.value) {
                    with(holder.binding) {
                        spinner.visible()

                        // Labels are resolved from each option's string resource, and they also
                        // act as the values sent to onSortClick, so their order matches the
                        // spinner positions.
                        val spinnerValues = item.sortType.sortOptions().map { sort ->
                            itemView.context.getString(sort.stringRes)
                        }
                        val spinnerArrayAdapter = ArrayAdapter(
                            itemView.context,
                            R.layout.spinner_item_view_gray_bg,
                            spinnerValues
                        )
                        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_view_gray_bg)
                        spinner.adapter = spinnerArrayAdapter
                        // Only selections made after a touch are reported as sort changes
                        var isUserSelection = false
                        // Returning false lets the spinner still handle the touch and open its
                        // dropdown.
                        spinner.setOnTouchListener { _, _ ->
                            isUserSelection = true
                            false
                        }

                        // The selection uses the label of the item's current sort; it runs before
                        // the listener is set and without a touch, so it is not reported.
                        spinner.setSelectedValue(itemView.context.getString(item.sort.stringRes))

                        spinner.onItemSelectedListener = object :
                            AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>?, view: View?, position: Int, id: Long
                            ) {
                                // The flag is cleared after each report, so only one selection per
                                // touch reaches onSortClick.
                                if (isUserSelection) {
                                    isUserSelection = false
                                    // onSortClick receives the localized label at the chosen
                                    // position, not the Sort value.
                                    interaction.onSortClick(spinnerValues[position])
                                }
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {}
                        }
                    }
                } else {
                    holder.binding.spinner.gone()
                }

                // Joins the two level labels with " - "; the format call passes no Locale, so it
                // uses the default one.
                holder.binding.txtLevel.text = String.format(
                    "%s - %s",
                    item.levels.first.getLevelString(itemView.context),
                    (item.levels.second).getLevelString(itemView.context)
                )

                // The whole filter view opens level selection, also on Trending shelves.
                holder.binding.filterView.setOnClickListener {
                    interaction.onLevelsClick()
                }
            }
            is ItemViewHolder.HeaderViewHolder -> {
                val item = getItem(position) as AdapterItem.HeaderSelectable
                val tabs = item.tabs
                // Reattaches the holder's own tab adapter; false keeps the current child views
                // rather than removing and recycling them.
                holder.binding.recyclerviewTabs.swapAdapter(holder.adapter, false)
                // Clearing first makes the next submit apply the tabs as a fresh list, which also
                // covers the case where the same ArrayList instance, changed in place, is
                // submitted again, since ListAdapter ignores a resubmit of the same instance.
                holder.adapter.submitList(null)
                // The scroll runs in the commit callback, after the tabs are applied, and only
                // when there is a first position to scroll to.
                holder.adapter.submitList(tabs) {
                    if (tabs.isNotEmpty()) {
                        holder.binding.recyclerviewTabs.scrollToPosition(0)
                    }
                }
            }
            is ItemViewHolder.LessonLoadingViewHolder -> Unit
            is ItemViewHolder.EmptyViewHolder -> Unit
        }
    }

    /**
     * Each branch inflates the layout for one SearchListItemType ordinal without attaching it to
     * the parent; RecyclerView attaches it later.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return if (viewType == SearchListItemType.Lesson.ordinal) {
            val binding = SearchLessonItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            ItemViewHolder.LessonViewHolder(binding)
        } else if (viewType == SearchListItemType.LessonBlacklist.ordinal) {
            val binding = SearchLessonBlacklistItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            ItemViewHolder.LessonBlacklistViewHolder(binding)
        } else if (viewType == SearchListItemType.Course.ordinal) {
            val binding = SearchCourseItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            ItemViewHolder.CourseViewHolder(binding)
        } else if (viewType == SearchListItemType.CourseBlacklist.ordinal) {
            val binding = SearchCourseBlacklistItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            ItemViewHolder.CourseBlacklistViewHolder(binding)
        } else if (viewType == SearchListItemType.Search.ordinal) {
            val binding = SearchBarItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            ItemViewHolder.SearchViewHolder(binding)
        } else if (viewType == SearchListItemType.HeaderSelectable.ordinal) {
            val binding = SelectableTabsHeaderBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            ItemViewHolder.HeaderViewHolder(binding, interaction)
        } else if (viewType == SearchListItemType.Filter.ordinal) {
            val binding = SearchFilterItemBinding.inflate(
                LayoutInflater.from(parent.context), parent,
                false
            )
            ItemViewHolder.FilterViewHolder(binding)
        } else if (viewType == SearchListItemType.LessonLoading.ordinal) {
            val binding = SearchLoadingItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            ItemViewHolder.LessonLoadingViewHolder(binding)
        } else if (viewType == SearchListItemType.CourseLoading.ordinal) {
            val binding = SearchLoadingItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            ItemViewHolder.LessonLoadingViewHolder(binding)
        } else if (viewType == SearchListItemType.Empty.ordinal) {
            val binding = SearchEmptyItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            ItemViewHolder.EmptyViewHolder(binding.root)
        } else {
            throw IllegalStateException()
        }
    }

    /**
     * Sealed so onBindViewHolder can switch over every holder kind; each holder keeps its binding
     * for use when bound.
     */
    sealed class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        class LessonViewHolder(
            val binding: SearchLessonItemBinding
        ) : ItemViewHolder(binding.root)

        class LessonBlacklistViewHolder(
            val binding: SearchLessonBlacklistItemBinding
        ) : ItemViewHolder(binding.root)

        class CourseViewHolder(
            val binding: SearchCourseItemBinding
        ) : ItemViewHolder(binding.root)

        class CourseBlacklistViewHolder(
            val binding: SearchCourseBlacklistItemBinding
        ) : ItemViewHolder(
            binding.root
        )

        class SearchViewHolder(
            val binding: SearchBarItemBinding
        ) : ItemViewHolder(binding.root)

        class HeaderViewHolder(
            val binding: SelectableTabsHeaderBinding,
            searchInteraction: SearchInteraction
        ) : ItemViewHolder(
            binding.root
        ) {
            /**
             * One tab adapter per header holder, kept across binds and reattached in
             * onBindViewHolder.
             */
            val adapter = SelectableTabsAdapter(searchInteraction)

            init {
                val layoutManager = LinearLayoutManager(
                    binding.root.context, RecyclerView.HORIZONTAL, false
                )
                with(binding.recyclerviewTabs) {
                    this.layoutManager = layoutManager
                    // Any existing decorations are removed first so the 16 dp spacing is applied
                    // exactly once.
                    while (itemDecorationCount > 0) {
                        removeItemDecorationAt(0)
                    }
                    addItemDecoration(SpaceItemDecoration(context.dpToPx(16).toInt()))
                    // A zero change duration stops change animations when tabs are resubmitted; a
                    // null animator is skipped.
                    itemAnimator?.changeDuration = 0L
                }
            }
        }

        class FilterViewHolder(
            val binding: SearchFilterItemBinding
        ) : ItemViewHolder(binding.root)

        class LessonLoadingViewHolder(binding: SearchLoadingItemBinding) : ItemViewHolder(binding.root)

        class EmptyViewHolder(view: View) : ItemViewHolder(view)
    }

    /**
     * Ordinals serve as view type ints, so getItemViewType and onCreateViewHolder must both use
     * this enum.
     */
    enum class SearchListItemType {
        Lesson, Course, Search, HeaderSelectable, Filter, CourseInfo, LessonLoading, CourseLoading, Empty, LessonBlacklist, CourseBlacklist
    }

    /**
     * Each subclass is one row kind; the data classes give the structural equality that
     * ItemDiffCallback relies on.
     */
    sealed class AdapterItem {
        /**
         * The counter and both download states may be null, and each null is handled in
         * onBindViewHolder as not taken or not downloading.
         */
        data class Lesson(
            val lesson: LibraryItem,
            val counter: LibraryItemCounter?,
            val lessonDownload: LibraryItemDownload?,
            val lessonDataDownload: LibraryLessonAudioDownload?,
            val shouldShowCourseTitle: Boolean = true,
            val shelfName: String,
            val shelfCode: String
        ) : AdapterItem()

        data class LessonBlacklist(val lesson: LibraryItem) : AdapterItem()

        data class Course(
            val course: LibraryItem,
            val counter: LibraryItemCounter?,
            val isDownloaded: Boolean,
            val isDownloading: Boolean,
            val shelfName: String,
            val shelfCode: String
        ) : AdapterItem()

        data class CourseBlacklist(val course: LibraryItem) : AdapterItem()

        /**
         * levels holds the lower and upper learning level shown in the filter text;
         * libraryShelfType is compared with LibraryShelfType.Trending.value.
         */
        data class Filter(
            val sortType: SortType,
            val sort: Sort,
            val levels: Pair<LearningLevel, LearningLevel>,
            val libraryShelfType: String
        ) : AdapterItem()

        data class Search(val defaultSelected: Boolean, val query: String) :
            AdapterItem()

        /**
         * Tabs are compared by list equality in the diff callback and passed to the header's tab
         * adapter on bind.
         */
        data class HeaderSelectable(val tabs: ArrayList<SelectableTab>) : AdapterItem()

        object LessonLoadingItem : AdapterItem()

        object CourseLoadingItem : AdapterItem()

        object EmptyItem : AdapterItem()
    }

    /**
     * Lesson and course rows are identified by id and compared by full data-class equality; the
     * remaining rows are identified by their class alone.
     */
    class ItemDiffCallback : DiffUtil.ItemCallback<AdapterItem>() {
        /**
         * Any two Search items count as equal, so a change in query or defaultSelected alone does
         * not rebind the search bar; the loading and empty singletons always match themselves.
         */
        override fun areContentsTheSame(oldItem: AdapterItem, newItem: AdapterItem): Boolean {
            return when (oldItem) {
                is AdapterItem.Lesson -> newItem is AdapterItem.Lesson && oldItem == newItem
                is AdapterItem.LessonBlacklist -> newItem is AdapterItem.LessonBlacklist && oldItem == newItem
                is AdapterItem.Course -> newItem is AdapterItem.Course && oldItem == newItem
                is AdapterItem.CourseBlacklist -> newItem is AdapterItem.CourseBlacklist && oldItem == newItem
                is AdapterItem.Search -> newItem is AdapterItem.Search
                is AdapterItem.HeaderSelectable -> newItem is AdapterItem.HeaderSelectable && oldItem.tabs == newItem.tabs
                is AdapterItem.Filter -> newItem is AdapterItem.Filter && oldItem == newItem
                AdapterItem.LessonLoadingItem -> newItem is AdapterItem.LessonLoadingItem
                AdapterItem.CourseLoadingItem -> newItem is AdapterItem.CourseLoadingItem
                AdapterItem.EmptyItem -> newItem is AdapterItem.EmptyItem
            }
        }

        /**
         * Rows of different kinds never match, so changing a row's kind at a position is treated
         * as a removal plus an insertion.
         */
        override fun areItemsTheSame(oldItem: AdapterItem, newItem: AdapterItem): Boolean {
            return when (oldItem) {
                is AdapterItem.Lesson -> newItem is AdapterItem.Lesson && oldItem.lesson.id == newItem.lesson.id
                is AdapterItem.LessonBlacklist -> newItem is AdapterItem.LessonBlacklist && oldItem.lesson.id == newItem.lesson.id
                is AdapterItem.Course -> newItem is AdapterItem.Course && oldItem.course.id == newItem.course.id
                is AdapterItem.CourseBlacklist -> newItem is AdapterItem.CourseBlacklist && oldItem.course.id == newItem.course.id
                else -> oldItem.javaClass == newItem.javaClass
            }
        }
    }
}
