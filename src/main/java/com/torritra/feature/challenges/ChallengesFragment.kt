/*
 * Hosts ChallengesScreen in the fragment layout's compose view and feeds it
 * ChallengesViewModel.uiState. It routes the screen's callbacks: a challenge click navigates to
 * its details with its slug and title, join and refresh go to the view model, and back pops the
 * back stack.
 */
package com.torritra.feature.challenges

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.torritra.core.ui.navigateSafely
import com.torritra.core.ui.viewBinding
import com.torritra.feature.challenges.databinding.FragmentChallengesDetailsBinding
import dagger.hilt.android.AndroidEntryPoint

/** The challenges list (ChallengesScreen): a challenge opens its details, its Join button joins it. */
@AndroidEntryPoint(Fragment::class)
class ChallengesFragment : Hilt_ChallengesFragment(R.layout.fragment_challenges_details) {

    /**
     * The binding is taken from the fragment's view, so it is only usable between onViewCreated
     * and the view's destruction.
     */
    val binding by viewBinding(FragmentChallengesDetailsBinding::bind)

    val viewModel: ChallengesViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The composition is disposed when the view tree's lifecycle is destroyed, tying it to the
        // fragment's view rather than to the view's detach.
        binding.composeToolbar.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        binding.composeToolbar.setContent {
            val uiState by viewModel.uiState.collectAsState()
            // The slug goes into the "code" argument, which ChallengeDetailsViewModel reads as the
            // challenge code.
            ChallengesScreen(
                challengesUiState = uiState,
                onChallengeClicked = {
                    findNavController().navigateSafely(ChallengeSelectedEvent(it.slug, it.title), null)
                },
                onJoinChallenge = viewModel::joinChallenge,
                onRefresh = viewModel::reload,
                onBack = { findNavController().popBackStack() },
            )
        }
    }
}
