/*
 * Shows a form for naming a playlist, either new or being edited, and, when opened for a lesson or
 * a course, a list of playlists to pick from. The create button sends the typed name to
 * PlaylistAddViewModel, while picks, deletions and lesson updates go to PlaylistsViewModel. Both
 * view models' flows are collected only while the view is at least STARTED. Cancel, any dismiss
 * event or a true lesson update pops the back stack.
 */
package com.torritra.feature.playlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.snackbar.Snackbar
import com.torritra.core.ui.databinding.FragmentPlaylistAddBinding
import com.torritra.core.ui.viewBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.core.model.playlist.Playlist
import com.torritra.core.ui.BaseFragment
import kotlinx.coroutines.flow.filterNotNull
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.feature.playlist.PlaylistAddFragmentArgs as PlaylistAddArgs

@AndroidEntryPoint(BaseFragment::class)
class PlaylistAddFragment : Hilt_PlaylistAddFragment() {

    val binding by viewBinding(FragmentPlaylistAddBinding::bind)
    val viewModel: PlaylistAddViewModel by viewModels()
    val navArgs: PlaylistAddArgs by navArgs()
    /**
     * Scoped to this fragment by viewModels(), so its state lives and dies with this screen rather
     * than being shared with other screens.
     */
    val playlistsViewModel: PlaylistsViewModel by viewModels()

    override fun getTheme(): Int = R.style.AppThemeDefault

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_playlist_add, container, false)
    }

    override fun onViewCreated(view: View) {
        with(binding) {
            // Editing an existing playlist: show the edit title and prefill its name
            if (!navArgs.isNew) {
                addTitle.text = getString(R.string.title_edit_playlist)
                titleEditText.setText(navArgs.title)
            }
            cancelButton.setOnClickListener {
                findNavController().popBackStack()
            }
            createButton.setOnClickListener {
                // The name goes as typed, with no trimming here, and courseId may be -1 when the
                // screen was not opened for a course.
                viewModel.createPlaylist(titleEditText.text.toString(), navArgs.courseId)
            }
        }
        // Opened for a lesson: the playlists to put it in, or to take it out of; for a course: the
        // playlists to put it in whole (the form above makes a new one of it).
        val pickPlaylist = navArgs.lessonId != -1 || navArgs.courseId != -1
        val playlistsAdapter = PlaylistsAdapter(true, object : PlaylistsAdapterListener {
            override fun onPlaylistSelected(playlist: Playlist) {
                // The lesson id wins: if both ids are set, the lesson is updated and the course is
                // ignored; removeLesson chooses between putting the lesson in and taking it out.
                if (navArgs.lessonId != -1) playlistsViewModel.updateLesson(navArgs.lessonId, playlist, navArgs.removeLesson)
                else playlistsViewModel.addCourse(navArgs.courseId, playlist)
            }

            // Deletion happens only through the menu's callback, not on the tap itself.
            override fun onBlacklistCourse(playlist: Playlist) = showPlaylistMenu(this@PlaylistAddFragment, playlist) {
                playlistsViewModel.delete(playlist)
            }

            // The form above makes the new playlist: its name is typed first.
            override fun onAddPlaylistSelected() {
                binding.titleEditText.requestFocus()
                requireContext().getSystemService(InputMethodManager::class.java)
                    ?.showSoftInput(binding.titleEditText, InputMethodManager.SHOW_IMPLICIT)
            }
        })
        // Without a lesson or course the list gets no adapter and stays empty.
        if (pickPlaylist) binding.rvPlaylists.adapter = playlistsAdapter
        viewLifecycleOwner.lifecycleScope.launch {
            // Collectors are cancelled when the view stops and launched again each time it reaches
            // STARTED.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.errorEvents.collectLatest {
                        // With no dialog window the error is dropped and nothing is shown.
                        dialog?.window?.decorView?.let { decorView ->
                            Snackbar.make(
                                decorView,
                                getString(R.string.toast_internet_error),
                                Snackbar.LENGTH_LONG
                            ).show()
                        }
                    }
                }

                if (pickPlaylist) {
                    launch {
                        playlistsViewModel.playlistsFlow.collectLatest { playlists ->
                            // The add row follows the playlists once they are here.
                            val add = listOf(PlaylistsAdapter.PlaylistItem.AddPlaylist).takeIf { !navArgs.removeLesson && playlists.isNotEmpty() }.orEmpty()
                            playlistsAdapter.submitList(playlists.map { PlaylistsAdapter.PlaylistItem.Content(it) } + add)
                        }
                    }
                    launch {
                        // filterNotNull skips the unset state; false keeps the screen open.
                        playlistsViewModel.lessonUpdated.filterNotNull().collectLatest { if (it) findNavController().popBackStack() }
                    }
                }

                launch {
                    // Every emission closes the screen, whatever its value.
                    viewModel.dismissEvents.collectLatest {
                        findNavController().popBackStack()
                    }
                }
            }
        }
    }
}
