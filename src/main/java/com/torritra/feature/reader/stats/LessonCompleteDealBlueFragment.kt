/*
 * Shows a Compose screen for a completed lesson and turns the view model's flows into navigation.
 * onViewCreated sets the Compose content, refreshes stats each time the view resumes, then, while
 * the view is started, collects several flows at once. An empty word list or a navigate or remove
 * event opens the lesson complete screen, an upgrade event opens the premium screen, a captured
 * example opens a token popup, and a close request dismisses this page. The lesson id and language
 * code from the nav args are passed on to those destinations.
 */
package com.torritra.feature.reader.stats

import com.torritra.core.analytics.AnalyticsTracker
import android.os.Bundle
import android.view.View
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import androidx.core.view.postDelayed
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torritra.core.model.token.TokenControllerType
import com.torritra.core.token.TokenFragmentArgs
import com.torritra.core.token.TokenPopupData
import com.torritra.core.token.TokenViewState
import com.torritra.core.ui.UpgradeReason
import com.torritra.core.ui.BaseFragment
import com.torritra.feature.reader.R
import com.torritra.feature.reader.databinding.FragmentLessonCompleteDealBlueBinding
import com.torritra.feature.reader.tutorial.TaskCompleteListener as DealBlueCompletionHandler
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.core.ui.FragmentHelper
import com.torritra.core.ui.FragmentReplacer
import com.torritra.core.ui.ViewUtils
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.feature.reader.stats.LessonCompleteDealBlueFragmentArgs as LessonCompleteDealBlueArgs
import com.torritra.core.ui.viewBinding

@AndroidEntryPoint(BaseFragment::class)
class LessonCompleteDealBlueFragment() : Hilt_LessonCompleteDealBlueFragment(R.layout.fragment_lesson_complete_deal_blue) {
    /**
     * Internal so the Compose screen and this fragment drive the same view model instance.
     */
    internal val viewModel: LessonCompleteDealBlueViewModel by viewModels()
    private val binding by viewBinding(FragmentLessonCompleteDealBlueBinding::bind)
    private val navArgs: LessonCompleteDealBlueArgs by navArgs()

    @Inject
    lateinit var analytics: AnalyticsTracker

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentHelper.setUpFragment(this)

        with(binding.tokenView) {
            // Ties the composition to the view's lifecycle rather than the fragment's, so it is
            // disposed when the view is destroyed.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                LessonCompleteDealBlueScreen(viewModel)
            }
        }

        // The job runs in the fragment's scope but repeats on the view's RESUMED state, so
        // getStatsCollections(false) is called again on every resume. The handler is attached to
        // run once the job finishes, including by cancellation.
        lifecycleScope
            .launch {
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    viewModel.getStatsCollections(false)
                }
            }
            .invokeOnCompletion(DealBlueCompletionHandler(0, this))

        with(viewLifecycleOwner) {
            lifecycleScope.launch {
                // Every collector below is cancelled when the view drops below STARTED and
                // relaunched when it starts again, so no navigation is attempted while the view is
                // stopped.
                viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    launch {
                        viewModel.tokenWords.collectLatest {
                            // Only a non-null empty list calls navigate; a null emission is
                            // ignored.
                            if (it != null && it.isEmpty()) {
                                viewModel.navigate()
                            }
                        }
                    }
                    launch {
                        // The 100 ms delay and the RESUMED check together mean that if another
                        // screen has covered this one in that time, the upgrade screen is not
                        // opened.
                        viewModel.upgradeFlow.collectLatest { _ ->
                            requireView().postDelayed(
                                action = {
                                    // Only open the upgrade screen if the fragment is still in front
                                    if (this@LessonCompleteDealBlueFragment.lifecycle.currentState == Lifecycle.State.RESUMED) {
                                        val args =
                                            bundleOf(
                                                "reason" to UpgradeReason.LIMIT_WORDS,
                                            )
                                        findNavController().navigate(R.id.upgradeGoPremiumFragment, args)
                                    }
                                },
                                delayInMillis = 100,
                            )
                        }
                    }
                    launch {
                        // Each emission carries the word and its kind. Both go into an expanded
                        // vocabulary token popup for the lesson from the nav args.
                        viewModel.lastCapturedExample.collectLatest { (lastCaptured, lastDefined) ->
                            val data =
                                TokenPopupData(
                                    lastCaptured,
                                    lastDefined,
                                    viewState = TokenViewState.Expanded,
                                    controllerType = TokenControllerType.Vocabulary,
                                )
                            findNavController().navigate(R.id.tokenFragment, TokenFragmentArgs(data, navArgs.lessonId, true).toBundle())
                        }
                    }
                    launch {
                        // A close request either removes this fragment from the container it sits
                        // in, or pops it off the navigation back stack when it was reached by
                        // navigation.
                        viewModel.closeHandler.closeRequests().collectLatest {
                            if (FragmentHelper.isShownInContainer(this@LessonCompleteDealBlueFragment)) {
                                FragmentReplacer.close(ViewUtils.parentOf(this@LessonCompleteDealBlueFragment), true)
                            } else {
                                findNavController().popBackStack()
                            }
                        }
                    }
                    // Both lead on to the complete screen, which takes this page's place.
                    launch {
                        viewModel.navigateFlow.collectLatest { openLessonComplete() }
                    }
                    launch {
                        viewModel.removeFlow.collectLatest { openLessonComplete() }
                    }
                }
            }
        }
    }

    /**
     * Both the navigate and remove flows end here, and so does the empty-word-list case through
     * navigate.
     */
    private fun openLessonComplete() {
        // popUpTo with inclusive true drops this fragment from the back stack. A stack ending in
        // this page, such as reader then this page, becomes reader then lesson complete, so
        // pressing back does not return here.
        findNavController().navigate(
            R.id.lessonCompleteFragment,
            LessonCompleteFragmentArgs(navArgs.lessonId, true, navArgs.languageCode).toBundle(),
            NavOptions.Builder().setPopUpTo(R.id.lessonCompleteDealBlueFragment, true).build(),
        )
    }
}
