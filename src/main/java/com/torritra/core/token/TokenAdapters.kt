package com.torritra.core.token

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torritra.core.model.token.TokenMeaning
import com.torritra.core.network.result.ResultMeaning
import com.torritra.feature.token.databinding.ItemTokenTranslationBinding

/** A list of one-line rows, each a plain text view of Android's own list item. */
abstract class TextRowsAdapter<T : Any>(private val layout: Int = android.R.layout.simple_list_item_1) :
    ListAdapter<T, TextRowsAdapter.Holder>(SameItems<T>()) {
    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) = bind(holder.text, getItem(position))

    abstract fun bind(view: TextView, item: T)
}

class SameItems<T : Any> : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T) = oldItem == newItem
    @Suppress("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: T, newItem: T) = oldItem == newItem
}

/** The meanings that users gave the word; a tap saves one to the word's card. */
class SuggestionsAdapter(private val onClick: (TokenMeaning) -> Unit) : TextRowsAdapter<TokenMeaning>() {
    override fun bind(view: TextView, item: TokenMeaning) {
        view.text = item.text
        view.setOnClickListener { onClick(item) }
    }
}

/** The card's tags, one chip each; a tap opens the tags dialog. */
class ChipsAdapter(private val onChipClick: (String) -> Unit, private val onStartDrag: (String) -> Unit) :
    TextRowsAdapter<String>() {
    override fun bind(view: TextView, item: String) {
        view.text = item
        view.setOnClickListener { onChipClick(item) }
        view.setOnLongClickListener { onStartDrag(item); true }
    }
}

/** The language's tags in the tags dialog, the card's own checked; a tap adds or takes off one. */
class TagsAdapter(private val onClick: (TagItem.Tag) -> Unit) :
    TextRowsAdapter<TagsAdapter.TagItem.Tag>(android.R.layout.simple_list_item_multiple_choice) {
    sealed class TagItem {
        data class Tag(val name: String, val selected: Boolean) : TagItem()
    }

    override fun bind(view: TextView, item: TagItem.Tag) {
        view.text = item.name
        (view as CheckedTextView).isChecked = item.selected
        view.setOnClickListener { onClick(item) }
    }
}

/** The dictionaries that look the word up; none is listed until the dictionaries come in. */
class DictionariesAdapter(private val onClick: (String) -> Unit) : TextRowsAdapter<String>() {
    override fun bind(view: TextView, item: String) {
        view.text = item
        view.setOnClickListener { onClick(item) }
    }
}

/** Sentences of the lesson that hold the word. */
class ExamplesAdapter(private val onItemClick: (String) -> Unit) : TextRowsAdapter<String>() {
    override fun bind(view: TextView, item: String) {
        view.text = item
        view.setOnClickListener { onItemClick(item) }
    }
}

class TranslationDiffCallback : DiffUtil.ItemCallback<ResultMeaning>() {
    override fun areItemsTheSame(oldItem: ResultMeaning, newItem: ResultMeaning) = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: ResultMeaning, newItem: ResultMeaning) = oldItem == newItem
}

/**
 * The card's hints: each shows its text and locale. Its locale can be changed in place, and the
 * remove button takes the hint off the card.
 */
class TranslationsAdapter(diff: TranslationDiffCallback) :
    ListAdapter<ResultMeaning, TranslationsAdapter.Holder>(diff) {
    var onRemove: (ResultMeaning) -> Unit = {}
    var onLocale: (ResultMeaning, String) -> Unit = { _, _ -> }

    class Holder(val binding: ItemTokenTranslationBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemTokenTranslationBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val hint = getItem(position)
        holder.binding.translationText.text = hint.text
        holder.binding.translationLocale.setText(hint.locale)
        holder.binding.translationLocale.setOnEditorActionListener { view, _, _ ->
            val locale = view.text.toString().trim()
            if (locale.isNotEmpty() && locale != hint.locale) onLocale(hint, locale)
            true
        }
        holder.binding.removeButton.setOnClickListener { onRemove(hint) }
    }
}
