/*
 * Shows a playlist's book challenge chooser in Compose, using playlist search and paging from
 * PlaylistsViewModel and chooser state shared with the grandparent fragment. A course picked on
 * another screen returns through this destination's back stack saved state and is merged into that
 * chooser state.
 */
package com.torritra.feature.challenges.bookchallenge

import android.os.Bundle
import android.view.View
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torritra.core.ui.BaseFragment
import com.torritra.core.ui.FragmentHelper
import com.torritra.feature.playlist.PlaylistsViewModel
import com.torritra.feature.challenges.R
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.feature.challenges.databinding.FragmentBookChallengeChooserBinding
import com.torritra.core.ui.viewBinding

@AndroidEntryPoint(BaseFragment::class)
class BookChallengeChooserFragment : Hilt_BookChallengeChooserFragment(R.layout.fragment_book_challenge_chooser) {
    private val binding by viewBinding(FragmentBookChallengeChooserBinding::bind)
    /**
     * With no owner given, PlaylistsViewModel is scoped to this fragment, so its search and paging
     * state lasts only as long as this fragment.
     */
    private val viewModel by viewModels<PlaylistsViewModel>()
    private val navArgs by navArgs<BookChallengeChooserFragmentArgs>()
    // The sheet's (BookChallengeChooserParentFragment's, over the page's NavHostFragment) chooser
    private val chooserViewModel by viewModels<BookChallengeChooserParentViewModel>({ requireParentFragment().requireParentFragment() })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        FragmentHelper.setup(this)
        // The courses page hands back the course chosen ("collectionId", "courseType"): the book.
        val results = findNavController().getBackStackEntry(R.id.bookChallengeChooserFragment).savedStateHandle
        // The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed. Each
        // new collectionId triggers a merge, and courseType is read from the same handle at that
        // moment.
        results.getLiveData<Int>("collectionId").observe(viewLifecycleOwner) { collectionId ->
            val chooser = chooserViewModel.chooserDelegate
            // If courseType is missing or matches no entry's value, the result is null.
            val courseType = BookCourseType.entries.firstOrNull { it.value == results.get<String>("courseType") }
            // copy keeps the other chooser fields, but fileName is reset to null whenever a
            // collection arrives.
            chooser.updateState(chooser.chooserState().value.copy(collectionId = collectionId, courseType = courseType, fileName = null))
        }
        // The composition is disposed with the fragment's view lifecycle, not the fragment's own.
        binding.composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        binding.composeView.setContent {
            BookChallengeChooserContent(
                playlistId = navArgs.playlistId,
                playlistImageUrl = navArgs.playlistImageUrl,
                playlistTitle = viewModel.playlistTitle,
                uiState = viewModel.uiState,
                onLoadNext = viewModel::loadNext,
                onPlaylistSearchUpdate = viewModel::onPlaylistSearchUpdate,
                onToggleSearch = viewModel::onToggleSearch,
                chooser = chooserViewModel.chooserDelegate,
                isJoined = navArgs.isJoined,
            )
        }
    }
}
