/*
 * Renders playlists and an add-playlist entry in a RecyclerView. getItemViewType maps each
 * PlaylistItem subtype to a PlaylistsItemType ordinal, which onCreateViewHolder reads back to pick
 * the layout and holder. onBindViewHolder then fills content rows and routes clicks to the
 * listener. Submitted lists are diffed by PlaylistItemDiffCallback, which matches rows by pk.
 */
package com.torritra.feature.playlist

import com.torritra.feature.playlist.databinding.FrPlaylistsAddBinding
import com.torritra.feature.playlist.databinding.FrPlaylistsItemBinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.torritra.core.model.playlist.Playlist

/**
 * hideOwned is fixed at construction and applies to every row.
 */
class PlaylistsAdapter(
    private val hideOwned: Boolean,
    private val listener: PlaylistsAdapterListener,
) : ListAdapter<PlaylistsAdapter.PlaylistItem, PlaylistsAdapter.PlaylistViewHolder>(
    PlaylistItemDiffCallback(),
) {
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is PlaylistsAdapter.PlaylistItem.Content -> PlaylistsItemType.Playlist.ordinal
            is PlaylistsAdapter.PlaylistItem.AddPlaylist -> PlaylistsItemType.AddPlaylist.ordinal
        }
    }

    override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int) {
        when (holder) {
            is PlaylistViewHolder.ContentViewHolder -> {
                // The cast holds because this holder was created from the view type
                // getItemViewType returned for the same position.
                val item = getItem(position) as PlaylistItem.Content
                val playlist = item.playlist
                holder.binding.tvPlaylistName.text = playlist.name
                val blacklist = holder.binding.ivBlacklist
                // The icon is hidden when either flag is true, so only a non-default playlist with
                // hideOwned false shows it.
                blacklist.visibility = if (playlist.isDefault || hideOwned) View.GONE else View.VISIBLE
                // Listeners are reassigned on each bind because holders are recycled, so each
                // lambda captures the playlist bound now.
                holder.itemView.setOnClickListener {
                    listener.onPlaylistSelected(playlist)
                }
                blacklist.setOnClickListener {
                    listener.onBlacklistCourse(playlist)
                }
            }

            is PlaylistViewHolder.AddPlaylistViewHolder -> {
                holder.itemView.setOnClickListener {
                    listener.onAddPlaylistSelected()
                }
            }
        }
    }

    /**
     * viewType is the ordinal produced by getItemViewType, so both sides stay in step if the enum
     * is reordered; any other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder =
        when (viewType) {
            PlaylistsItemType.Playlist.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.fr_playlists_item, parent, false)
                FrPlaylistsItemBinding.bind(view).run {
                    PlaylistViewHolder.ContentViewHolder(this)
                }
            }

            PlaylistsItemType.AddPlaylist.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.fr_playlists_add, parent, false)
                FrPlaylistsAddBinding.bind(view).run {
                    PlaylistViewHolder.AddPlaylistViewHolder(this.root)
                }
            }

            else -> throw IllegalStateException()
        }

    /**
     * Sealed so the when in onBindViewHolder covers every holder without an else branch.
     */
    sealed class PlaylistViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        class ContentViewHolder(val binding: FrPlaylistsItemBinding) : PlaylistViewHolder(binding.root)

        class AddPlaylistViewHolder(view: View) : PlaylistViewHolder(view)
    }

    sealed class PlaylistItem {
        data class Content(val playlist: Playlist) : PlaylistItem()

        /**
         * A single instance, so the diff callback treats any two AddPlaylist entries as the same
         * unchanged item.
         */
        object AddPlaylist : PlaylistItem()
    }

    enum class PlaylistsItemType {
        Playlist,
        AddPlaylist,
    }

    class PlaylistItemDiffCallback : DiffUtil.ItemCallback<PlaylistItem>() {
        /**
         * Only pk, name, isDefault and isFeatured are compared, so changes to other Playlist
         * fields do not trigger a rebind.
         */
        override fun areContentsTheSame(oldItem: PlaylistItem, newItem: PlaylistItem): Boolean {
            return when {
                oldItem is PlaylistItem.Content && newItem is PlaylistItem.Content -> {
                    with(oldItem.playlist) {
                        pk == newItem.playlist.pk &&
                            name == newItem.playlist.name &&
                            isDefault == newItem.playlist.isDefault &&
                            isFeatured == newItem.playlist.isFeatured
                    }
                }

                oldItem is PlaylistItem.AddPlaylist && newItem is PlaylistItem.AddPlaylist -> true
                else -> false
            }
        }

        /**
         * Content rows are matched by pk alone; a slot that changes between Content and
         * AddPlaylist counts as a removal plus an insertion.
         */
        override fun areItemsTheSame(oldItem: PlaylistItem, newItem: PlaylistItem): Boolean {
            return when {
                oldItem is PlaylistItem.Content && newItem is PlaylistItem.Content -> {
                    oldItem.playlist.pk == newItem.playlist.pk
                }

                oldItem is PlaylistItem.AddPlaylist && newItem is PlaylistItem.AddPlaylist -> true
                else -> false
            }
        }
    }
}
