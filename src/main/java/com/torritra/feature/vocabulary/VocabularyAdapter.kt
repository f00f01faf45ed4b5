/*
 * Drives a single RecyclerView list that mixes four row kinds: a search box, a filter bar,
 * vocabulary cards and an empty-state message. Each AdapterItem subtype maps to one
 * VocabularyListItemType, whose ordinal is the view type, and onCreateViewHolder turns that number
 * back into the matching ViewHolder. onBindViewHolder fills the row and routes its clicks, edits
 * and spinner picks to the listeners passed to the constructor. The list is submitted through
 * ListAdapter, so DiffCallback decides which rows are kept, moved or rebound.
 */
package com.torritra.feature.vocabulary

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torritra.core.model.vocabulary.VocabularyCard
import com.torritra.core.model.status.CardExtendedStatus
import com.torritra.core.model.status.CardStatus
import com.torritra.feature.vocabulary.databinding.ContentItemBinding
import com.torritra.feature.vocabulary.databinding.EmptyItemBinding
import com.torritra.feature.vocabulary.databinding.FilterItemBinding
import com.torritra.feature.vocabulary.databinding.SearchItemBinding
import com.torritra.core.ui.SpaceItemDecoration as SpacingItemDecoration
import com.torritra.core.ui.hide
import com.torritra.core.ui.show

/**
 * Receives six callbacks, two of them of the same StatusClickListener type: statusListener gets a
 * status picked from the six status buttons, while translationListener gets the card's current
 * status when the status label or icon is tapped.
 */
class VocabularyAdapter(
    private val cardListener: CardClickListener,
    private val filterListener: FilterSelectionListener,
    private val searchListener: SearchEditorActionListener,
    private val statusListener: StatusClickListener,
    private val emptyListener: EmptyListener,
    private val translationListener: StatusClickListener
) : ListAdapter<VocabularyAdapter.AdapterItem, RecyclerView.ViewHolder>(VocabularyAdapter.DiffCallback()) {

    /**
     * Returns the ordinal of the matching VocabularyListItemType, and onCreateViewHolder compares
     * against the same ordinals, so reordering the enum keeps the two in step.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is AdapterItem.Content -> VocabularyListItemType.Content.ordinal
            is AdapterItem.Search -> VocabularyListItemType.Search.ordinal
            is AdapterItem.Filter -> VocabularyListItemType.Filter.ordinal
            is AdapterItem.Empty -> VocabularyListItemType.Empty.ordinal
        }
    }

    /**
     * Every binding is inflated with attachToRoot false, because RecyclerView attaches the row to
     * the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = parent.let {
        if (viewType == VocabularyListItemType.Content.ordinal) {
            ViewHolder.ContentViewHolder(ContentItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        } else if (viewType == VocabularyListItemType.Search.ordinal) {
            ViewHolder.SearchViewHolder(SearchItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        } else if (viewType == VocabularyListItemType.Empty.ordinal) {
            ViewHolder.EmptyViewHolder(EmptyItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        } else if (viewType == VocabularyListItemType.Filter.ordinal) {
            ViewHolder.FilterViewHolder(FilterItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        } else {
            // Reached only for a view type that getItemViewType never returns.
            throw IllegalStateException()
        }
    }

    /**
     * Casts getItem(position) to the subtype that matches the holder class; this holds because
     * both are chosen from the same view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ViewHolder.ContentViewHolder -> {
                val item = getItem(position) as AdapterItem.Content
                val card = item.card
                with(holder.binding) {
                    // Uses displayTerms when the card has any, and otherwise falls back to the
                    // card's plain terms.
                    contentTextView.text = WordFormatter.format(
                        card.language,
                        card.term,
                        if (card.displayTerms.isEmpty()) card.terms else card.displayTerms
                    )
                    inReviewTextView.text = DateFormatter.format(card.srsDue)
                    // resolvedStatus combines status and extendedStatus, and decides both whether
                    // the row shows a label or an icon button and which label or icon is used.
                    val resolvedStatus = StatusResolver.resolve(card.status, card.extendedStatus)
                    with(holder.itemView) {
                        // Ignored and known cards show an icon button instead of the status label
                        if (resolvedStatus == CardStatus.Ignored.value || resolvedStatus == CardStatus.Known.value) {
                            statusTextView?.hide()
                            statusButton?.show()
                            statusButton?.let { applyButtonStatus(context, resolvedStatus, it) }
                            // The tint comes from a theme attribute picked from the card's status
                            // and extendedStatus, resolved against the row's context.
                            statusButton?.tint(context.resolveThemeColor(card.status.toColor(card.extendedStatus)))
                            statusButton?.isActivated = true
                        } else {
                            statusTextView?.show()
                            statusButton?.hide()
                            statusTextView?.let { applyTextStatus(resolvedStatus, it) }
                            statusTextView?.tint(context.resolveThemeColor(card.status.toColor(card.extendedStatus)))
                            statusTextView?.isActivated = true
                        }
                        val newButton = newStatusButton
                        val recognizedButton = recognizedStatusButton
                        val familiarButton = familiarStatusButton
                        val learnedButton = learnedStatusButton
                        val knownButton = knownStatusButton
                        val ignoredButton = ignoredStatusButton
                        // The six status buttons are nullable views, so they are tinted and
                        // activated only when all six are present; if any is missing, the whole
                        // block is skipped.
                        if (familiarButton != null && ignoredButton != null && knownButton != null &&
                            learnedButton != null && newButton != null && recognizedButton != null
                        ) {
                            // Only the ignored and known buttons get an icon through
                            // applyButtonStatus; the other four are only tinted.
                            applyButtonStatus(context, CardStatus.Ignored.value, ignoredButton)
                            applyButtonStatus(context, CardStatus.Known.value, knownButton)
                            newButton.tint(context.resolveThemeColor(R.attr.colic_card_new))
                            recognizedButton.tint(context.resolveThemeColor(R.attr.colic_card_recognized))
                            familiarButton.tint(context.resolveThemeColor(R.attr.colic_card_familiar))
                            learnedButton.tint(context.resolveThemeColor(R.attr.colic_icon))
                            ignoredButton.tint(context.resolveThemeColor(R.attr.colic_icon))
                            knownButton.tint(context.resolveThemeColor(R.attr.colic_status_known_icon))
                            // Marks exactly one of the six buttons as activated. The Known check
                            // uses resolvedStatus and comes before Learned, so a card whose raw
                            // status is not New, Recognized or Familiar but resolves to Known
                            // lights the known button rather than the learned one.
                            if (card.status == CardStatus.New.value) {
                                newButton.isActivated = true
                                recognizedButton.isActivated = false
                                familiarButton.isActivated = false
                                learnedButton.isActivated = false
                                knownButton.isActivated = false
                                ignoredButton.isActivated = false
                            } else if (card.status == CardStatus.Recognized.value) {
                                newButton.isActivated = false
                                recognizedButton.isActivated = true
                                familiarButton.isActivated = false
                                learnedButton.isActivated = false
                                knownButton.isActivated = false
                                ignoredButton.isActivated = false
                            } else if (card.status == CardStatus.Familiar.value) {
                                newButton.isActivated = false
                                recognizedButton.isActivated = false
                                familiarButton.isActivated = true
                                learnedButton.isActivated = false
                                knownButton.isActivated = false
                                ignoredButton.isActivated = false
                            } else if (resolvedStatus == CardStatus.Known.value) {
                                newButton.isActivated = false
                                recognizedButton.isActivated = false
                                familiarButton.isActivated = false
                                learnedButton.isActivated = false
                                knownButton.isActivated = true
                                ignoredButton.isActivated = false
                            } else if (card.status == CardStatus.Learned.value) {
                                newButton.isActivated = false
                                recognizedButton.isActivated = false
                                familiarButton.isActivated = false
                                learnedButton.isActivated = true
                                knownButton.isActivated = false
                                ignoredButton.isActivated = false
                            } else if (card.status == CardStatus.Ignored.value) {
                                newButton.isActivated = false
                                recognizedButton.isActivated = false
                                familiarButton.isActivated = false
                                learnedButton.isActivated = false
                                knownButton.isActivated = false
                                ignoredButton.isActivated = true
                            }
                        }
                    }
                    // Listeners are set again on every bind and capture this bind's item, so a
                    // recycled row never reports the card it showed before.
                    root.setOnClickListener { cardListener.onCardClick(item.card) }
                    // Both the icon button and the text label forward the card's current status,
                    // and only one of the two is visible at a time.
                    statusButton?.setOnClickListener { translationListener.onStatusClick(item.card, item.card.status) }
                    statusTextView?.setOnClickListener { translationListener.onStatusClick(item.card, item.card.status) }
                    // Blank terms are dropped, and when none remain the examples list is collapsed
                    // so no empty space is left in the row; a row with terms shows it again.
                    val filteredTerms = item.card.terms.filterNot { it.isBlank() }
                    if (filteredTerms.isEmpty()) {
                        examplesRecyclerView?.collapse()
                    } else {
                        examplesRecyclerView?.apply {
                            show()
                            // The layout manager and inner adapter belong to the holder, so a
                            // recycled row reuses them instead of creating new ones on each bind.
                            layoutManager = holder.layoutManager
                            // Checking the count keeps repeated binds of the same row from
                            // stacking extra spacing decorations.
                            if (itemDecorationCount == 0) addItemDecoration(SpacingItemDecoration(10))
                            adapter = holder.adapter
                        }
                        // Submits only the non-blank terms, so the inner list has the same entries
                        // that decided whether it was shown.
                        holder.adapter.submitList(filteredTerms)
                    }
                    // Each button reports its own fixed status to statusListener, whatever the
                    // card currently has.
                    newStatusButton?.setOnClickListener { statusListener.onStatusClick(item.card, CardStatus.New.value) }
                    recognizedStatusButton?.setOnClickListener { statusListener.onStatusClick(item.card, CardStatus.Recognized.value) }
                    familiarStatusButton?.setOnClickListener { statusListener.onStatusClick(item.card, CardStatus.Familiar.value) }
                    learnedStatusButton?.setOnClickListener { statusListener.onStatusClick(item.card, CardStatus.Learned.value) }
                    knownStatusButton?.setOnClickListener { statusListener.onStatusClick(item.card, CardStatus.Known.value) }
                    ignoredStatusButton?.setOnClickListener { statusListener.onStatusClick(item.card, CardStatus.Ignored.value) }
                }
            }
            is ViewHolder.SearchViewHolder -> {
                val item = getItem(position) as AdapterItem.Search
                with(holder.binding) {
                    // Writes the item's query into the field on bind; DiffCallback treats Search
                    // rows as always unchanged, so this mostly runs when the row is first bound or
                    // recycled.
                    searchEditText.setText(item.query)
                    // Any editor action sends the current text to searchListener; returning true
                    // marks the action as handled.
                    searchEditText.setOnEditorActionListener { view, _, _ ->
                        searchListener.onSearch(view.text.toString())
                        true
                    }
                }
            }
            is ViewHolder.FilterViewHolder -> {
                val item =
                    getItem(position) as AdapterItem.Filter
                with(holder.itemView) {
                    // The card count is added only to the label of the active filter and only when
                    // it is above zero. For example, with contentType Phrases and numberOfCards
                    // 12, the phrases label reads "<phrases label> (12)", and All and Review keep
                    // their plain labels.
                    val allFilterString =
                        if (item.numberOfCards > 0 && item.contentType == VocabularyAdapter.SelectedContent.All) {
                            String.format(
                                "%s (%d)",
                                context.getString(R.string.vocabulary_filter_all),
                                item.numberOfCards
                            )
                        } else {
                            context.getString(R.string.vocabulary_filter_all)
                        }
                    val lessonFilterString =
                        if (item.numberOfCards > 0 && item.contentType == VocabularyAdapter.SelectedContent.Phrases) {
                            String.format(
                                "%s (%d)",
                                context.getString(R.string.vocabulary_filter_phrases),
                                item.numberOfCards
                            )
                        } else {
                            context.getString(R.string.vocabulary_filter_phrases)
                        }
                    val reviewFilterString =
                        if (item.numberOfCards > 0 && item.contentType == VocabularyAdapter.SelectedContent.SrsDue) {
                            String.format(
                                "%s (%d)",
                                context.getString(R.string.vocabulary_filter_review),
                                item.numberOfCards
                            )
                        } else {
                            context.getString(R.string.vocabulary_filter_review)
                        }
                    // The list order All, Phrases, Review is the spinner's position order, and
                    // both the selection listener and selectSpinnerItem rely on it.
                    val filters = listOf(
                        allFilterString, lessonFilterString, reviewFilterString
                    )
                    // A fresh ArrayAdapter is built on each bind, so the labels with their counts
                    // always match the current item.
                    val dataAdapter = ArrayAdapter(
                        context,
                        R.layout.spinner_filter_view,
                        filters
                    ).also {
                        it.setDropDownViewResource(R.layout.dropdown_filter_view)
                    }
                    // Only selections started by a touch are reported, not the programmatic one below
                    var isUserSelection = false
                    with(holder.binding.spinner) {
                        adapter = dataAdapter
                        // Returning false leaves the touch unconsumed, so the spinner still opens
                        // its dropdown; the listener only raises the flag.
                        setOnTouchListener { _, _ ->
                            isUserSelection = true
                            false
                        }
                        onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                // The flag is cleared on the first reported pick, so each touch
                                // yields at most one onFilterSelected call.
                                if (isUserSelection) {
                                    isUserSelection = false
                                    // Maps the picked position back to a filter by comparing label
                                    // strings, which works because the three labels are built from
                                    // different string resources.
                                    when (filters[position]) {
                                        allFilterString -> filterListener.onFilterSelected(SelectedContent.All)
                                        lessonFilterString -> filterListener.onFilterSelected(SelectedContent.Phrases)
                                        reviewFilterString -> filterListener.onFilterSelected(SelectedContent.SrsDue)
                                    }
                                }
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {
                            }
                        }
                    }
                    // Runs after the listener is installed while isUserSelection is still false,
                    // so any onItemSelected call it leads to is not passed to filterListener.
                    holder.binding.spinner.selectSpinnerItem(
                        when (item.contentType) {
                            VocabularyAdapter.SelectedContent.Phrases -> lessonFilterString
                            VocabularyAdapter.SelectedContent.SrsDue -> reviewFilterString
                            else -> allFilterString
                        }
                    )

                    val statusFilter = item.statuses
                    // A Pair of equal statuses shows a single label; otherwise the range is shown
                    // as "<first> - <second>", for example New to Known gives "<new label> -
                    // <known label>".
                    val selectedStatusFilter = if (statusFilter.first == statusFilter.second) {
                        context.getString(statusFilter.first.resLabel())
                    } else {
                        String.format(
                            "%s - %s",
                            context.getString(statusFilter.first.resLabel()),
                            context.getString(statusFilter.second.resLabel())
                        )
                    }
                    holder.binding.statusText.text = selectedStatusFilter
                    // A tap on the status range is reported through
                    // emptyListener.onStatusFilterClick, not through filterListener.
                    holder.binding.statusText.setOnClickListener { this@VocabularyAdapter.emptyListener.onStatusFilterClick() }
                }
            }
            is ViewHolder.EmptyViewHolder -> {
                val item = getItem(position) as AdapterItem.Empty
                with(holder.binding) {
                    titleText.text = holder.itemView.context.getString(item.title)
                    // A description of -1 means the row has none; the text is cleared so a
                    // recycled row does not keep an older description.
                    if (item.description != -1) {
                        descriptionText.text =
                            holder.itemView.context.getString(item.description)
                    } else {
                        descriptionText.text = ""
                    }
                }
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Sealed, so the when in getItemViewType must cover all four subtypes.
     */
    sealed class AdapterItem {
        data class Content(val card: VocabularyCard) : AdapterItem()

        /**
         * Holds string resource ids; description may be -1 when there is no description.
         */
        data class Empty(val title: Int, val description: Int) : AdapterItem()

        /**
         * statuses is the inclusive start and end of the status range, and numberOfCards is shown
         * only beside the active contentType.
         */
        data class Filter(
            val contentType: SelectedContent,
            val statuses: Pair<CardStatus, CardStatus>,
            val numberOfCards: Int
        ) : AdapterItem()

        data class Search(val query: String) : AdapterItem()
    }

    /**
     * Sealed so onBindViewHolder can tell the four row kinds apart by type; each holder keeps its
     * view binding for direct access to its views.
     */
    sealed class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        class ContentViewHolder(val binding: ContentItemBinding) : ViewHolder(binding.root) {
            /**
             * Created once per holder and kept for its whole life, then attached to the inner
             * examples list on each bind.
             */
            val layoutManager = LinearLayoutManager(binding.root.context, RecyclerView.VERTICAL, false)
            val adapter = ContentAdapter.Builder().run {
                ContentAdapter(this)
            }
        }

        class SearchViewHolder(val binding: SearchItemBinding) : ViewHolder(binding.root)
        class FilterViewHolder(val binding: FilterItemBinding) : ViewHolder(binding.root)

        class EmptyViewHolder(val binding: EmptyItemBinding) : ViewHolder(binding.root)
    }

    /**
     * Content rows match by card id, the filter and search rows each match any row of the same
     * kind, empty rows match by title, and rows of different kinds never match.
     */
    class DiffCallback : DiffUtil.ItemCallback<AdapterItem>() {
        /**
         * Compares only the fields the Content row displays. srsDue is compared as its formatted
         * text, so a due change that formats to the same string does not trigger a rebind.
         */
        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: AdapterItem, newItem: AdapterItem): Boolean {
            return if (oldItem is AdapterItem.Content && newItem is AdapterItem.Content) {
                oldItem.card.term == newItem.card.term && oldItem.card.terms == newItem.card.terms && oldItem.card.displayTerms == newItem.card.displayTerms && oldItem.card.status == newItem.card.status && oldItem.card.extendedStatus == newItem.card.extendedStatus && DateFormatter.format(oldItem.card.srsDue) == DateFormatter.format(newItem.card.srsDue)
            } else if (oldItem is AdapterItem.Search && newItem is AdapterItem.Search) {
                // Search rows always count as unchanged, so a new query in the list does not
                // rebind the field and replace what the user is typing.
                true
            } else if (oldItem is AdapterItem.Filter && newItem is AdapterItem.Filter) {
                // Filter and Empty rows use data-class equality, so any changed field, such as the
                // card count or status range, rebinds the row.
                oldItem == newItem
            } else if (oldItem is AdapterItem.Empty && newItem is AdapterItem.Empty) {
                oldItem == newItem
            } else {
                // DiffUtil asks for contents only after areItemsTheSame returned true, and that
                // never happens for rows of different kinds.
                true
            }
        }

        @SuppressLint("DiffUtilEquals")
        override fun areItemsTheSame(oldItem: AdapterItem, newItem: AdapterItem): Boolean {
            return if (oldItem is AdapterItem.Content && newItem is AdapterItem.Content) {
                oldItem.card.id == newItem.card.id
            } else if (oldItem is AdapterItem.Search && newItem is AdapterItem.Search) {
                true
            } else if (oldItem is AdapterItem.Filter && newItem is AdapterItem.Filter) {
                // There is only one filter row, so the old and new ones are always treated as the
                // same row and updated in place.
                true
            } else if (oldItem is AdapterItem.Empty && newItem is AdapterItem.Empty) {
                // Empty rows count as the same row when their title resource matches; a different
                // description then only rebinds the row.
                oldItem.title == newItem.title
            } else {
                false
            }
        }
    }

    /**
     * The ordinals of these values are the view type numbers RecyclerView uses.
     */
    enum class VocabularyListItemType {
        Content,
        Search,
        Filter,
        Empty
    }

    /**
     * Also drives which spinner entry is preselected and which label carries the card count.
     */
    enum class SelectedContent {
        All,
        Phrases,
        SrsDue
    }
}
