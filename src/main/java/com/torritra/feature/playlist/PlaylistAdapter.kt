package com.torritra.feature.playlist

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torritra.core.model.library.LibraryItem
import com.torritra.feature.playlist.databinding.ItemPlaylistLessonBinding

/** The lessons of the playlist shown, each with a button that takes it out. */
class PlaylistAdapter(private val onRemove: (Int) -> Unit) :
    ListAdapter<PlaylistAdapter.Item, PlaylistAdapter.ViewHolder>(DiffCallback()) {

    sealed class Item {
        abstract val id: Int

        data class Lesson(val lesson: LibraryItem) : Item() {
            override val id: Int get() = lesson.id
        }
    }

    class ViewHolder(val binding: ItemPlaylistLessonBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemPlaylistLessonBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    /** The lesson that the player holds, in bold. */
    var playingId: Int = -1
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position) as Item.Lesson
        holder.binding.tvTitle.text = item.lesson.title
        holder.binding.tvTitle.setTypeface(null, if (item.id == playingId) Typeface.BOLD else Typeface.NORMAL)
        holder.binding.btnRemove.setOnClickListener { onRemove(item.id) }
    }

    class DiffCallback : DiffUtil.ItemCallback<Item>() {
        override fun areItemsTheSame(oldItem: Item, newItem: Item) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: Item, newItem: Item) = oldItem == newItem
    }
}
