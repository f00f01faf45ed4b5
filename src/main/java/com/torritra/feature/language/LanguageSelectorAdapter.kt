/*
 * A RecyclerView adapter for one flat list that mixes section headers and languages, all bound to
 * the same single-text item layout. Headers are disabled and cannot be clicked. A language shows
 * its display name and calls the listener only when it is supported. ListAdapter diffs each
 * submitted list with DiffCallback.
 */
package com.torritra.feature.language

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torritra.core.common.util.LanguageUtils
import com.torritra.core.model.language.LanguageToLearn
import com.torritra.feature.languages.databinding.LanguageSelectorItemBinding

/** Hands on the language that the user picked. */
fun interface LanguageItemClickListener {
    fun onClick(language: LanguageToLearn)
}

/** The language selector's list: section headers, then the languages under each. */
class LanguageSelectorAdapter(private val listener: LanguageItemClickListener) :
    ListAdapter<LanguageSelectorAdapter.LanguageListItem, LanguageSelectorAdapter.ViewHolder>(DiffCallback()) {

    /**
     * Both kinds share one view type, because getItemViewType is not overridden.
     */
    sealed class LanguageListItem {
        data class Header(@StringRes val title: Int) : LanguageListItem()
        data class Item(val language: LanguageToLearn) : LanguageListItem()
    }

    class ViewHolder(val binding: LanguageSelectorItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LanguageSelectorItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val title = holder.binding.title
        /**
         * A recycled holder may have shown the other kind, so each branch resets the enabled state
         * and the click listener.
         */
        when (val item = getItem(position)) {
            is LanguageListItem.Header -> {
                title.setText(item.title)
                title.isEnabled = false
                title.setOnClickListener(null)
            }
            is LanguageListItem.Item -> {
                title.text = LanguageUtils.displayName(title.context, item.language.code)
                // Languages not supported yet are shown, not chosen.
                title.isEnabled = item.language.supported
                // The click checks supported again, so an unsupported language is never passed on
                // even if a click fires.
                title.setOnClickListener { if (item.language.supported) listener.onClick(item.language) }
            }
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<LanguageListItem>() {
        /**
         * Identity is full equality, so a changed item counts as a removal plus an insertion
         * rather than an update; matched items therefore always have the same contents.
         */
        override fun areItemsTheSame(a: LanguageListItem, b: LanguageListItem) = a == b

        override fun areContentsTheSame(a: LanguageListItem, b: LanguageListItem) = a == b
    }
}
