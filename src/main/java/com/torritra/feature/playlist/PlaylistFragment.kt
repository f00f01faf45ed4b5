package com.torritra.feature.playlist

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torritra.core.model.playlist.Playlist
import com.torritra.core.ui.BaseFragment
import com.torritra.core.ui.viewBinding
import com.torritra.feature.playlist.databinding.FragmentPlaylistBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/** The playlists tab: the user's playlists, the lessons of the one chosen (the default first), and playing them. */
@AndroidEntryPoint(BaseFragment::class)
class PlaylistFragment : Hilt_PlaylistFragment(R.layout.fragment_playlist) {
    val binding by viewBinding(FragmentPlaylistBinding::bind)
    val viewModel: PlaylistViewModel by viewModels()
    val playlistsViewModel: PlaylistsViewModel by viewModels()
    lateinit var playlistAdapter: PlaylistAdapter
    lateinit var playlistsAdapter: PlaylistsAdapter

    override fun onViewCreated(view: View) {
        playlistsAdapter = PlaylistsAdapter(false, object : PlaylistsAdapterListener {
            override fun onPlaylistSelected(playlist: Playlist) {
                viewModel.playlistEvents.select(playlist)
            }

            override fun onBlacklistCourse(playlist: Playlist) = showPlaylistMenu(playlist)

            override fun onAddPlaylistSelected() = openPlaylistAdd(true, "")
        })
        playlistAdapter = PlaylistAdapter { viewModel.removeLesson(it) }
        binding.rvPlaylists.adapter = playlistsAdapter
        binding.rvPlaylist.adapter = playlistAdapter
        binding.fab.setOnClickListener { viewModel.play() }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { collectPlaylist(this@PlaylistFragment) }
                launch { collectPlaylistItems() }
                launch { collectPlayerItem(this@PlaylistFragment) }
                launch { viewModel.showPlayer.collectLatest { setVisibility(this@PlaylistFragment, it) } }
                launch {
                    playlistsViewModel.playlistsFlow.collectLatest { playlists ->
                        playlistsAdapter.submitList(playlists.map { PlaylistsAdapter.PlaylistItem.Content(it) } + PlaylistsAdapter.PlaylistItem.AddPlaylist)
                    }
                }
            }
        }
    }

    /** Renames or deletes the playlist (PlaylistsMenuItem's order). */
    private fun showPlaylistMenu(playlist: Playlist) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(playlist.name)
            .setItems(arrayOf(getString(R.string.playlist_rename), getString(R.string.playlist_delete))) { _, which ->
                when (PlaylistsMenuItem.values()[which]) {
                    PlaylistsMenuItem.EditPlaylist -> openPlaylistAdd(false, playlist.name)
                    PlaylistsMenuItem.DeletePlaylist -> {
                        playlistsViewModel.delete(playlist)
                        viewModel.handleDefaultPlaylist(playlist)
                    }
                }
            }
            .show()
    }

    private fun openPlaylistAdd(isNew: Boolean, title: String) =
        findNavController().navigate(R.id.playlistAddFragment, bundleOf("isNew" to isNew, "title" to title))
}
