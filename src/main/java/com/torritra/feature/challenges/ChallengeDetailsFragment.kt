/*
 * Shows one challenge's details in a Compose screen hosted inside a view-based fragment, and
 * navigates onward when a challenge is joined or opened. The view model fetches the challenge on
 * each start and gets the current language as a lowercased name before the screen content is set.
 * The screen's callbacks handle going back and opening the book chooser. Two flows, collected only
 * while the view is started, each trigger a delayed navigation carrying the emitted code and
 * title.
 */
package com.torritra.feature.challenges

import android.os.Bundle
import android.view.View
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.torritra.feature.challenges.databinding.FragmentChallengesDetailsBinding
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.core.ui.navigateSafely
import com.torritra.core.ui.viewBinding
import com.torritra.core.navigation.NavGraphController
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import androidx.navigation.fragment.findNavController as navController
import com.torritra.core.ui.FragmentHelper.setUpFragment
import com.torritra.core.session.UserSessionViewModelDelegate as LanguageUtils

@AndroidEntryPoint(Fragment::class)
class ChallengeDetailsFragment : Hilt_ChallengeDetailsFragment(R.layout.fragment_challenges_details) {

    val binding by viewBinding(FragmentChallengesDetailsBinding::bind)

    val viewModel: ChallengeDetailsViewModel by viewModels()

    @Inject
    lateinit var factory: NavGraphController

    @Inject
    lateinit var utils: LanguageUtils

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the challenge is requested again each time the fragment comes
        // back to the foreground, not only on first creation.
        viewModel.networkGetChallenge()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setUpFragment(this)

        // Lowercased name of the entry matching the current language, or empty if none matches.
        viewModel.setLanguage(
            utils.languages()
                .firstOrNull { it.second == utils.currentLanguage() }?.first?.lowercase() ?: "",
        )

        // Ties disposal of the composition to the view tree's lifecycle, so it is released when
        // the fragment's view is destroyed rather than the fragment itself.
        binding.composeToolbar.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed,
        )

        binding.composeToolbar.setContent {
            // The chooser gets isJoined as it reads at the moment of the tap, not when the screen
            // was built.
            ChallengeDetailsScreen(
                viewModel = viewModel,
                onBackPressed = {
                    requireActivity().onBackPressed()
                },
                onChooseBook = {
                    navController().navigate(R.id.bookChallengeChooserParentFragment, bundleOf("isJoined" to viewModel.isJoined.value))
                },
            )
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Both collectors are cancelled when the view drops below STARTED and relaunched on
            // return, so no navigation runs while the fragment is stopped.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // With collectLatest, an emission arriving within the one-second delay cancels
                    // the pending navigation, so only the last emission navigates.
                    viewModel.challengeDelegate.challengeJoinedFlow().collectLatest {
                        val (code, title) = it
                        delay(1000L)
                        navController().navigateSafely(
                            ChallengeSelectedEvent(code, title),
                            null,
                        )
                    }
                }
                launch {
                    // Same debounce rule as above; both flows lead to the same navigation event
                    // with their own code and title.
                    viewModel.openChallengeFlow.collectLatest {
                        val (code, title) = it
                        delay(1000L)
                        navController().navigateSafely(
                            ChallengeSelectedEvent(code, title),
                            null,
                        )
                    }
                }
            }
        }
    }
}
