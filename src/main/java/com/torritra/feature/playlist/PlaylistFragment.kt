package com.torritra.feature.playlist

import android.text.format.DateUtils
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torritra.core.model.playlist.Playlist
import com.torritra.core.ui.BaseFragment
import com.torritra.core.ui.viewBinding
import com.torritra.feature.playlist.databinding.FragmentPlaylistBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The playlists tab: the user's playlists, the lessons of the one chosen (the default first) with
 * the header's count and length, the downloads popup, and playing them.
 */
@AndroidEntryPoint(BaseFragment::class)
class PlaylistFragment : Hilt_PlaylistFragment(R.layout.fragment_playlist) {
    val binding by viewBinding(FragmentPlaylistBinding::bind)
    val viewModel: PlaylistViewModel by viewModels(FragmentProvider(this))
    val playlistsViewModel: PlaylistsViewModel by viewModels()
    lateinit var playlistAdapter: PlaylistAdapter
    lateinit var playlistsAdapter: PlaylistsAdapter
    /** Whether a message was shown (the keyboard is hidden for it). */
    var messageShown = false
    /** The tab's link to the player: a new lesson in play refreshes the lessons' state. */
    val playerConnection get() = viewModel

    /** Drags the lessons into another order while the edit mode lasts. */
    val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            // The view model's rows take the new order, and the list follows them.
            val items = playlistAdapter.currentList.toMutableList()
            items.add(target.bindingAdapterPosition, items.removeAt(source.bindingAdapterPosition))
            viewModel.submitItems(items)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit
    })

    override fun onViewCreated(view: View) {
        playlistsAdapter = PlaylistsAdapter(false, object : PlaylistsAdapterListener {
            override fun onPlaylistSelected(playlist: Playlist) {
                viewModel.playlistEvents.select(playlist)
            }

            override fun onBlacklistCourse(playlist: Playlist) = showPlaylistMenu(this@PlaylistFragment, playlist) {
                playlistsViewModel.delete(playlist)
                viewModel.handleDefaultPlaylist(playlist)
            }

            override fun onAddPlaylistSelected() = openPlaylistAdd(this@PlaylistFragment, true, "")
        })
        playlistAdapter = PlaylistAdapter({ viewModel.removeLesson(it) }, { viewModel.setSelectedLesson(false, it, true) })
        binding.rvPlaylists.adapter = playlistsAdapter
        binding.rvPlaylist.adapter = playlistAdapter
        binding.fab.setOnClickListener { viewModel.play() }
        binding.anchorView.setOnClickListener { viewModel.showActions() }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { collectPlaylist(this@PlaylistFragment) }
                launch { collectPlaylistItems() }
                launch { collectPlaylistInfo() }
                launch { collectPlayerItem(this@PlaylistFragment) }
                launch { collectPlayerState() }
                launch { collectEditMode() }
                launch { collectPopupCount() }
                launch { deleteTrackFiles() }
                launch { collectErrors(this@PlaylistFragment) }
                launch { collectMessage(this@PlaylistFragment) }
                launch { collectNavigation(this@PlaylistFragment) }
                launch { viewModel.showPlayer.collectLatest { setVisibility(this@PlaylistFragment, it) } }
                launch { viewModel.hasItems.collect { binding.anchorView.isVisible = it } }
                launch { viewModel.isEmptyState.collect { binding.tvEmpty.isVisible = it } }
                launch {
                    playlistsViewModel.playlistsFlow.collectLatest { playlists ->
                        playlistsAdapter.submitList(playlists.map { PlaylistsAdapter.PlaylistItem.Content(it) } + PlaylistsAdapter.PlaylistItem.AddPlaylist)
                    }
                }
            }
        }
    }
}

/** The header: the playlist's count of lessons and their length. */
internal fun playlistInfoCollector(fragment: PlaylistFragment): suspend (Pair<Int, Int>) -> Unit = { (count, seconds) ->
    fragment.binding.tvInfo.text = fragment.getString(R.string.playlist_info, count, DateUtils.formatElapsedTime(seconds.toLong()))
}

/** A playlist's menu: rename it on the add screen, or delete it ([onDelete]) (PlaylistsMenuItem's order). */
internal fun showPlaylistMenu(fragment: Fragment, playlist: Playlist, onDelete: () -> Unit) {
    MaterialAlertDialogBuilder(fragment.requireContext())
        .setTitle(playlist.name)
        .setItems(arrayOf(fragment.getString(R.string.playlist_rename), fragment.getString(R.string.playlist_delete))) { _, which ->
            when (PlaylistsMenuItem.values()[which]) {
                PlaylistsMenuItem.EditPlaylist -> openPlaylistAdd(fragment, false, playlist.name)
                PlaylistsMenuItem.DeletePlaylist -> onDelete()
            }
        }
        .show()
}

/** The add screen: a new playlist, or [title]'s to rename. */
internal fun openPlaylistAdd(fragment: Fragment, isNew: Boolean, title: String) =
    fragment.findNavController().navigate(R.id.playlistAddFragment, bundleOf("isNew" to isNew, "title" to title))
