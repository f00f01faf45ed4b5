/*
 * Shows words in a RecyclerView through ListAdapter, which compares each newly submitted list with
 * the old one using Diff so that only changed rows are redrawn. Rows are matched by term and
 * redrawn when the whole item differs; each bound row's click passes its current word to the
 * caller.
 */
package com.torritra.feature.reader.tutorial

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torritra.core.model.token.WordItem
import com.torritra.feature.reader.databinding.ItemMoveKnownWordBinding

/** The move-known tutorial's words, each with its first meaning; a tap hands the word to [onClick]. */
class WordsAdapter(private val onClick: (WordItem) -> Unit) : ListAdapter<WordItem, WordsAdapter.ViewHolder>(Diff) {
    class ViewHolder(val binding: ItemMoveKnownWordBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemMoveKnownWordBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val word = getItem(position)
        holder.binding.term.text = word.term
        holder.binding.meaning.text = word.meanings.firstOrNull()?.text.orEmpty()
        /**
         * Set again at every bind, so a recycled holder reports the word it shows now, not the one
         * it first showed.
         */
        holder.binding.root.setOnClickListener { onClick(word) }
    }

    private object Diff : DiffUtil.ItemCallback<WordItem>() {
        /**
         * Equal terms mean the same row, so a word whose meaning or status changed is updated in
         * place.
         */
        override fun areItemsTheSame(oldItem: WordItem, newItem: WordItem) = oldItem.term == newItem.term
        /**
         * Uses WordItem's own equals.
         */
        override fun areContentsTheSame(oldItem: WordItem, newItem: WordItem) = oldItem == newItem
    }
}
