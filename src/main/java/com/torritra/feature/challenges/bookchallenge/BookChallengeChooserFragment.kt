package com.torritra.feature.challenges.bookchallenge

import Re.h_2
import android.os.Bundle
import android.view.View
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.torritra.core.ui.BaseFragment
import challenges.BookChallengeChooserContent
import challenges.BookChallengeChooserFragmentArgs
import challenges.PlaylistsViewModel
import com.torritra.feature.challenges.R
import com.torritra.feature.challenges.databinding.FragmentBookChallengeChooserBinding
import com.torritra.core.ui.viewBinding

class BookChallengeChooserFragment : BaseFragment(R.layout.fragment_book_challenge_chooser) {
    /**
     * The binding is only usable between view creation and view destruction.
     */
    private val binding by viewBinding(FragmentBookChallengeChooserBinding::bind)
    private val viewModel by viewModels<PlaylistsViewModel>()
    private val navArgs by navArgs<BookChallengeChooserFragmentArgs>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        h_2.s(this)
        // The content lives in the fragment's view tree, so the composition is disposed when the
        // view is destroyed rather than when the fragment is; this keeps it from outliving a view
        // recreated on back navigation.
        binding.composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        binding.composeView.setContent {
            // Playlist id and image come from the navigation arguments and stay fixed, while title
            // and list state are read from the view model.
            BookChallengeChooserContent(
                playlistId = navArgs.playlistId,
                playlistImageUrl = navArgs.playlistImageUrl,
                playlistTitle = viewModel.playlistTitle,
                uiState = viewModel.uiState,
                onLoadNext = viewModel::loadNext,
                onPlaylistSearchUpdate = viewModel::onPlaylistSearchUpdate,
                onToggleSearch = viewModel::onToggleSearch,
            )
        }
    }
}
