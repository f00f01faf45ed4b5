package com.torritra.core.token

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torritra.core.common.util.LanguageUtils
import com.torritra.core.model.language.DictionaryData
import com.torritra.core.model.token.TokenMeaning
import com.torritra.core.model.token.TokenRelatedPhrase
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

/** The card's tags, one chip each, as wide as its text; a tap opens the tags dialog. */
class ChipsAdapter(private val onChipClick: (String) -> Unit, private val onStartDrag: (String) -> Unit) :
    TextRowsAdapter<String>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = super.onCreateViewHolder(parent, viewType).also {
        it.text.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun bind(view: TextView, item: String) {
        view.text = item
        view.setOnClickListener { onChipClick(item) }
        view.setOnLongClickListener { onStartDrag(item); true }
    }
}

/**
 * Tags, the card's own checked: the popup's tag rows (a header first) and the tags dialog's. A tap
 * on a tag adds it to the card or takes it off.
 */
class TagsAdapter(private val onClick: (TagItem) -> Unit) :
    TextRowsAdapter<TagsAdapter.TagItem>(android.R.layout.simple_list_item_multiple_choice) {
    /** A tag row: its tag, whether the card has it, and whether it may be taken off here. */
    open class TagItem(val name: String = "", val selected: Boolean = false, val showRemove: Boolean = true) {
        class Tag(name: String, selected: Boolean) : TagItem(name, selected)
        /** The rows' title. */
        class Header : TagItem()

        override fun equals(other: Any?) = other is TagItem && other.javaClass == javaClass &&
            other.name == name && other.selected == selected && other.showRemove == showRemove

        override fun hashCode() = listOf(javaClass, name, selected, showRemove).hashCode()
    }

    override fun getItemViewType(position: Int) = if (getItem(position) is TagItem.Header) HEADER else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        if (viewType == HEADER) Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)
        else super.onCreateViewHolder(parent, viewType)

    override fun bind(view: TextView, item: TagItem) {
        if (item is TagItem.Header) {
            view.setText(R.string.tag)
            return
        }
        view.text = item.name
        (view as CheckedTextView).isChecked = item.selected
        view.setOnClickListener { onClick(item) }
    }

    private companion object {
        const val HEADER = 1
    }
}

/** The dictionaries that look the word up, with the locale they translate to when they differ. */
class DictionariesAdapter(private val onClick: (DictionaryData) -> Unit) :
    ListAdapter<DictionaryListItem.DictionaryItem, DictionariesAdapter.ViewHolder>(SameItems()) {
    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        (LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView).also {
            it.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        },
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.text.text = if (item.showLanguage) "${item.dictionary.name} (${item.dictionary.languageCode})" else item.dictionary.name
        holder.text.setOnClickListener { onClick(item.dictionary) }
    }
}

/** The related phrases: the user's cards whose terms hold the word; a tap opens the phrase. */
class ExamplesAdapter(private val onItemClick: (TokenRelatedPhrase) -> Unit) : TextRowsAdapter<TokenRelatedPhrase>() {
    override fun bind(view: TextView, item: TokenRelatedPhrase) {
        view.text = LanguageUtils.formatTitle(item.term, null, item.meanings)
        view.setOnClickListener { onItemClick(item) }
    }
}

class TranslationDiffCallback : DiffUtil.ItemCallback<TokenMeaning>() {
    override fun areItemsTheSame(oldItem: TokenMeaning, newItem: TokenMeaning) = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: TokenMeaning, newItem: TokenMeaning) = oldItem == newItem
}

/**
 * The card's hints: each shows its text and locale. Its locale can be changed in place, and the
 * remove button takes the hint off the card.
 */
class TranslationsAdapter(diff: TranslationDiffCallback) :
    ListAdapter<TokenMeaning, TranslationsAdapter.Holder>(diff) {
    var onRemove: (TokenMeaning) -> Unit = {}
    var onLocale: (TokenMeaning, String) -> Unit = { _, _ -> }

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
