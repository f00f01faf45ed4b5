package com.torritra.feature.vocabulary

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torritra.core.model.status.CardExtendedStatus
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.vocabulary.VocabularyCard
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

// The vocabulary list's listeners, and the helpers that its rows are drawn with.

fun interface CardClickListener { fun onCardClick(card: VocabularyCard) }

fun interface FilterSelectionListener { fun onFilterSelected(content: VocabularyAdapter.SelectedContent) }

fun interface SearchEditorActionListener { fun onSearch(query: String) }

fun interface StatusClickListener { fun onStatusClick(card: VocabularyCard, status: Int) }

fun interface EmptyListener { fun onStatusFilterClick() }

/** When a card is due for review, as the row shows it; empty when it isn't due. */
object DateFormatter {
    fun format(date: String?): String =
        date?.let { LocalDate.parse(it.take(10)).format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)) }.orEmpty()
}

/** The row's text: the term, and its meanings after a dash. */
object WordFormatter {
    fun format(language: String, term: String, meanings: List<String>): String =
        if (meanings.isEmpty()) term else "$term – ${meanings.joinToString(", ")}"
}

/** The status that a card shows: a learned card whose extended status is known shows as known. */
object StatusResolver {
    fun resolve(status: Int, extendedStatus: Int?): Int =
        if (status == CardStatus.Learned.value && extendedStatus == CardExtendedStatus.Known.value) CardStatus.Known.value else status

    fun combinedStatus(status: Int, extendedStatus: Int?): Int = resolve(status, extendedStatus)
}

/** The theme's colour attribute of a status. */
fun Int.toColor(extendedStatus: Int?): Int = when (StatusResolver.resolve(this, extendedStatus)) {
    CardStatus.New.value -> R.attr.colic_card_new
    CardStatus.Recognized.value -> R.attr.colic_card_recognized
    CardStatus.Familiar.value -> R.attr.colic_card_familiar
    CardStatus.Known.value -> R.attr.colic_status_known_icon
    else -> R.attr.colic_icon
}

fun CardStatus.resLabel(): Int = when (this) {
    CardStatus.New -> R.string.vocabulary_status_new
    CardStatus.Recognized -> R.string.vocabulary_status_recognized
    CardStatus.Familiar -> R.string.vocabulary_status_familiar
    CardStatus.Learned -> R.string.vocabulary_status_learned
    CardStatus.Known -> R.string.vocabulary_status_known
    CardStatus.Ignored -> R.string.vocabulary_status_ignored
}

private fun label(status: Int) = (CardStatus.entries.firstOrNull { it.value == status } ?: CardStatus.New).resLabel()

/** An icon button of the known and ignored statuses: its label names the status. */
fun applyButtonStatus(context: Context, status: Int, button: TextView) {
    button.text = context.getString(label(status))
}

/** The label of the other statuses: their name. */
fun applyTextStatus(status: Int, textView: TextView) {
    textView.text = textView.context.getString(label(status))
}

fun Context.resolveThemeColor(attr: Int): Int {
    val value = TypedValue()
    return if (theme.resolveAttribute(attr, value, true)) value.data else 0xFF9E9E9E.toInt()
}

fun View.tint(color: Int) = ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(color))

fun View.collapse() {
    visibility = View.GONE
}

fun Spinner.selectSpinnerItem(label: String) {
    val position = (0 until (adapter?.count ?: 0)).firstOrNull { adapter.getItem(it) == label } ?: return
    setSelection(position, false)
}

/** The card's meanings under its row. */
class ContentAdapter(builder: Builder) : ListAdapter<String, RecyclerView.ViewHolder>(Diff) {
    class Builder

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = getItem(position)
    }

    private object Diff : DiffUtil.ItemCallback<String>() {
        override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem
        override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
    }
}
