/*
 * Renders playlist rows from a list of Item values: each Lesson row is a lesson with its counters
 * and flags, and Loading is a placeholder. DiffCallback lets submitList rebind only the rows whose
 * id or contents changed. Setting playingId rebinds every row when the value changes, so the bold
 * title moves to the lesson in play. Row taps and the remove button report the lesson's id to the
 * two callbacks given at construction.
 */
package com.torritra.feature.playlist

import android.graphics.Typeface
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torritra.core.model.library.LibraryItemCounter
import com.torritra.feature.playlist.databinding.ItemPlaylistLessonBinding
import dto.LessonDto

/**
 * The lessons of the playlist shown, each with what the user has of it (new words, audio on the
 * device, completed, kept position) and a button that takes it out; a tap plays from it.
 * Placeholder rows stand while the first lessons load.
 */
class PlaylistAdapter(private val onRemove: (Int) -> Unit, private val onSelect: (Int) -> Unit) :
    ListAdapter<PlaylistAdapter.Item, PlaylistAdapter.ViewHolder>(DiffCallback()) {

    sealed class Item {
        abstract val id: Int
        /** The audio to download. */
        open val url: String get() = ""
        /** Whether the audio is on the device. */
        open val isLocal: Boolean get() = false

        data class Lesson(
            val lesson: LessonDto,
            val counter: LibraryItemCounter?,
            val isCompleted: Boolean,
            val isDownloaded: Boolean,
            val seconds: Int,
            val isPlaying: Boolean,
        ) : Item() {
            override val id: Int get() = lesson.id
            override val url: String get() = lesson.audioUrl.orEmpty()
            override val isLocal: Boolean get() = isDownloaded
        }

        data object Loading : Item() {
            /**
             * Every placeholder has id -1, so DiffUtil matches placeholders only with each other
             * and never with a lesson row.
             */
            override val id: Int get() = -1
        }
    }

    class ViewHolder(val binding: ItemPlaylistLessonBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemPlaylistLessonBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    /** The lesson that the player holds, in bold. */
    var playingId: Int = -1
        set(value) {
            // When the same id is set again, the full rebind of every row is skipped.
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val binding = holder.binding
        val item = getItem(position) as? Item.Lesson
        // A Loading row has no lesson, so it gets no remove button.
        binding.btnRemove.isVisible = item != null
        if (item == null) {
            binding.tvTitle.text = binding.root.context.getString(R.string.playlist_loading)
            binding.tvInfo.text = ""
            // A recycled holder may still carry a lesson row's click listener; clearing it keeps a
            // placeholder from selecting that lesson.
            binding.root.setOnClickListener(null)
            return
        }
        val context = binding.root.context
        binding.tvTitle.text = item.lesson.title
        binding.tvTitle.setTypeface(null, if (item.id == playingId) Typeface.BOLD else Typeface.NORMAL)
        // listOfNotNull drops each part whose takeIf fails. For a 754-second lesson that is only
        // downloaded, the line is the elapsed-time form 12:34 followed by the downloaded string,
        // joined with " · ".
        binding.tvInfo.text = listOfNotNull(
            DateUtils.formatElapsedTime(item.lesson.duration.toLong()),
            item.counter?.let { context.getString(R.string.playlist_lesson_new_words, it.newWordsCount) },
            context.getString(R.string.playlist_lesson_downloaded).takeIf { item.isDownloaded },
            context.getString(R.string.playlist_lesson_completed).takeIf { item.isCompleted },
            context.getString(R.string.playlist_lesson_played_to, DateUtils.formatElapsedTime(item.seconds.toLong())).takeIf { item.seconds > 0 },
            context.getString(R.string.playlist_lesson_playing).takeIf { item.isPlaying },
        ).joinToString(" · ")
        binding.btnRemove.setOnClickListener { onRemove(item.id) }
        binding.root.setOnClickListener { onSelect(item.id) }
    }

    class DiffCallback : DiffUtil.ItemCallback<Item>() {
        override fun areItemsTheSame(oldItem: Item, newItem: Item) = oldItem.id == newItem.id
        /**
         * Data-class equality compares every field, so a change in seconds, counters or isPlaying
         * rebinds the row.
         */
        override fun areContentsTheSame(oldItem: Item, newItem: Item) = oldItem == newItem
    }
}
