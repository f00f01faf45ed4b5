/*
 * Lists a lesson's sentences as plain TextView rows that are built in code. Each row shows the
 * sentence's index and text, and a tap hands the sentence to ItemListener, which opens its edit
 * page.
 */
package com.torritra.feature.edit

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torritra.core.model.lesson.LessonTranslationSentence

/** The lesson's sentences, one a row; a tap opens the sentence's edit page. */
class LessonEditSentencesAdapter(private val listener: ItemListener) :
    ListAdapter<LessonTranslationSentence, LessonEditSentencesAdapter.ViewHolder>(Diff) {

    private object Diff : DiffUtil.ItemCallback<LessonTranslationSentence>() {
        /**
         * A sentence's index identifies its row, so an edited text rebinds the same row instead of
         * replacing it.
         */
        override fun areItemsTheSame(oldItem: LessonTranslationSentence, newItem: LessonTranslationSentence) =
            oldItem.index == newItem.index

        override fun areContentsTheSame(oldItem: LessonTranslationSentence, newItem: LessonTranslationSentence) =
            oldItem == newItem
    }

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            /**
             * setPadding takes pixels, so this padding doesn't scale with screen density.
             */
            setPadding(32, 32, 32, 32)
        },
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val sentence = getItem(position)
        // The row text comes from a string resource formatted with the index and then the text.
        holder.text.text = holder.text.context.getString(R.string.lesson_edit_sentence_row, sentence.index, sentence.text)
        // The listener is set on every bind, so a recycled row always opens the sentence now bound
        // to it.
        holder.text.setOnClickListener { listener.onItemClicked(sentence) }
    }
}
