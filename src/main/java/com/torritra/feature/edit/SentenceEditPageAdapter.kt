/*
 * Builds the rows of a sentence's edit page entirely in code, as vertical LinearLayouts. Each Item
 * subclass gets one view type, taken from its position in types. Each holder is given a label, an
 * EditText field and buttons to suit its type. On bind, the holder's field is filled and onText is
 * pointed at the matching callback. The binding flag keeps text set by code from being reported as
 * typing.
 */
package com.torritra.feature.edit

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torritra.core.common.util.LanguageUtils

/** The rows of a sentence's edit page: its text, translations, notes and audio bounds. */
class SentenceEditPageAdapter(private val callbacks: SentenceEditCallbacks) :
    ListAdapter<SentenceEditPageAdapter.Item, SentenceEditPageAdapter.ViewHolder>(Diff) {

    sealed class Item {
        data class Header(@StringRes val title: Int) : Item()
        data class Text(val text: String) : Item()
        object Divider : Item()
        data class Translation(val locale: String, val translation: String, val extraTranslationsShown: Boolean) : Item()
        object NotesDivider : Item()
        data class Notes(val notes: String) : Item()
        data class AudioSettings(
            val audioStart: Double,
            val audioEnd: Double,
            val curationProgressEnabled: Boolean,
            val audioTimestamp: Long,
        ) : Item()
    }

    private object Diff : DiffUtil.ItemCallback<Item>() {
        /**
         * Rows match when they are the same class, and translation rows must also have the same
         * locale. So "de" and "fr" are separate items, while a changed translation in "de" only
         * rebinds its row.
         */
        override fun areItemsTheSame(oldItem: Item, newItem: Item) = oldItem::class == newItem::class &&
            (oldItem !is Item.Translation || oldItem.locale == (newItem as Item.Translation).locale)

        override fun areContentsTheSame(oldItem: Item, newItem: Item) = oldItem == newItem
    }

    /**
     * The position in this list is the view type number. An Item subclass missing from it gives -1
     * from indexOf.
     */
    private val types = listOf(
        Item.Header::class, Item.Text::class, Item.Divider::class, Item.Translation::class,
        Item.NotesDivider::class, Item.Notes::class, Item.AudioSettings::class,
    )

    override fun getItemViewType(position: Int) = types.indexOf(getItem(position)::class)

    /** A row; its text field, where it has one, reports the user's typing to [onText]. */
    class ViewHolder(val row: LinearLayout) : RecyclerView.ViewHolder(row) {
        val label = TextView(row.context)
        val field = EditText(row.context)
        var onText: (String) -> Unit = {}
        // This is true only while setField writes to the field, so doAfterTextChanged can tell
        // code from typing.
        var binding = false

        fun button(@StringRes text: Int, onClick: () -> Unit) = Button(row.context).also {
            it.setText(text)
            it.setOnClickListener { onClick() }
            row.addView(it)
        }

        // The field is left alone when it already holds the text. This keeps the cursor in place
        // while the user types and the same text comes back bound.
        fun setField(text: String) {
            binding = true
            if (field.text.toString() != text) field.setText(text)
            binding = false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val row = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return ViewHolder(row).apply {
            when (types[viewType]) {
                // Header and AudioSettings rows show only the label. The field is created but
                // never added to these rows.
                Item.Header::class, Item.AudioSettings::class -> row.addView(label)
                Item.Text::class, Item.Notes::class -> row.addView(field)
                Item.Translation::class -> {
                    row.addView(label)
                    row.addView(field)
                    // A tap on a translation's locale name toggles the notes through the page's
                    // view model.
                    label.setOnClickListener { callbacks.toggleNotes() }
                }
                // -1 is MATCH_PARENT, so the divider is a full-width view 2 pixels tall.
                Item.Divider::class -> row.addView(View(row.context), LinearLayout.LayoutParams(-1, 2))
                Item.NotesDivider::class -> button(R.string.sentence_edit_add_translation) { callbacks.addLocale() }
            }
            // Audio rows get three buttons after their label, in the order play, start plus three,
            // copy previous.
            if (types[viewType] == Item.AudioSettings::class) {
                button(R.string.sentence_edit_play) { callbacks.playAudio() }
                button(R.string.sentence_edit_start_plus_three) { callbacks.startPlusThree() }
                button(R.string.sentence_edit_copy_previous) { callbacks.copyPrevious() }
            }
            // The text watcher goes on every holder, but onText stays a no-op until a text,
            // translation or notes row is bound.
            field.doAfterTextChanged { if (!binding) onText(it.toString()) }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.row.context
        // Each branch calls setField before it sets onText. Text written by code is silenced by
        // the binding flag, so the callback of the item bound before is never called with the new
        // item's text.
        when (val item = getItem(position)) {
            is Item.Header -> holder.label.setText(item.title)
            is Item.Text -> {
                holder.setField(item.text)
                holder.onText = { callbacks.editSentence(it) }
            }
            is Item.Translation -> {
                holder.label.text = LanguageUtils.displayName(context, item.locale)
                holder.setField(item.translation)
                holder.onText = { callbacks.editTranslation(it, item.locale) }
            }
            is Item.Notes -> {
                holder.setField(item.notes)
                holder.onText = { callbacks.editNotes(it) }
            }
            is Item.AudioSettings -> holder.label.text = context.getString(
                R.string.sentence_edit_audio_bounds, item.audioStart, item.audioEnd, item.audioTimestamp / 1000.0,
            )
            // Divider rows show nothing that depends on the item, so there is nothing to bind.
            Item.Divider, Item.NotesDivider -> Unit
        }
    }
}
