package com.torritra.feature.review

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.Navigation
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torritra.core.data.domain.DataResource
import com.torritra.core.navigation.NavGraphController
import com.torritra.core.navigation.Route
import com.torritra.core.ui.BaseFragment
import com.torritra.core.ui.FragmentHelper
import com.torritra.core.ui.showSnackbar
import com.torritra.core.ui.viewBinding
import com.torritra.feature.review.data.ReviewActivityResult
import com.torritra.feature.review.data.ReviewActivityShow
import com.torritra.feature.review.databinding.FragmentReviewBinding
import com.torritra.feature.settings.ViewKeys
import com.torritra.feature.settings.review.ReviewSettingsFragmentArgs
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

/**
 * The review session: a flashcard's front above the screen's inner navigation, which shows the
 * card's back (the result page), the other activities and the session's results; the controls
 * below follow what the session asks.
 */
@AndroidEntryPoint(BaseFragment::class)
class ReviewFragment : Hilt_ReviewFragment(R.layout.fragment_review) {
    internal val binding by viewBinding(FragmentReviewBinding::bind)
    internal val viewModel: ReviewViewModel by viewModels()

    @Inject
    lateinit var navGraphController: NavGraphController

    internal fun binding() = binding
    internal fun viewModel() = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An activity's screen gets the card's sentence and language beside its place in the session.
        childFragmentManager.registerFragmentLifecycleCallbacks(
            object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentPreAttached(fm: FragmentManager, f: Fragment, context: Context) {
                    f.arguments?.putAll(viewModel.activityArguments())
                }
            },
            false,
        )
    }

    /** The inner navigation, made once: its navigator keeps the child fragments that a view made again (back from the settings) shows again. */
    private val controller by lazy {
        NavHostController(requireContext()).apply {
            setLifecycleOwner(this@ReviewFragment)
            setViewModelStore(viewModelStore)
            navigatorProvider.addNavigator(FragmentNavigator(requireContext(), childFragmentManager, R.id.navHostFragment))
            setGraph(R.navigation.review_graph)
        }
    }

    override fun onViewCreated(view: View) {
        FragmentHelper.prepareFragment(this)
        Navigation.setViewNavController(binding.navHostFragment, controller)

        binding.closeButton.setOnClickListener { viewModel.onClose() }
        binding.submitButton.setOnClickListener { viewModel.submitEvents.tryEmit(Unit) }
        binding.skipButton.setOnClickListener { viewModel.loadNextSentence() }
        binding.retryButton.setOnClickListener { viewModel.resetEvents.tryEmit(Unit) }
        binding.settingsButton.setOnClickListener {
            findNavController().navigate(R.id.reviewSettingsFragment, ReviewSettingsFragmentArgs(ViewKeys.ActivitiesSettings).toBundle())
        }
        viewModel.noCardsEvent.observe(viewLifecycleOwner) {
            val dialog = MaterialAlertDialogBuilder(requireContext())
                .setMessage(R.string.review_no_cards)
                .setCancelable(false)
                .setPositiveButton(R.string.general_ok, ReviewDismissListener(this@ReviewFragment))
                .show()
            // The dialog goes with the screen's view: a link that leaves the review closes it.
            viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) dialog.dismiss() })
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { collectReviewState() }
                launch { collectModeNavigation() }
                launch { collectNavigateUp() }
                launch { collectSummaryNavigation() }
                launch { collectCardUpdates() }
                launch { collectCloseRequests() }
                launch { collectPrompt() }
                launch { collectFinishPrompt() }
                launch { collectPopBack() }
                launch { collectPages() }
                launch { collectErrors() }
                launch { observeActivityStates() }
                launch { observeAnswers() }
                launch { observeLoadingStatus() }
                launch { observeReviewTriggers() }
                launch { observeReviewUpdates() }
                launch { observeTokenPopups() }
                launch {
                    // A new session (the settings changed the activities) clears what the last one left on screen.
                    viewModel.cardsStatus.collectLatest {
                        if (it == DataResource.Status.LOADING && viewModel.currentMode() != null) resetReviewState()
                    }
                }
                launch {
                    navGraphController.routeEvents.filterIsInstance<Route.ReviewDone>().collectLatest { viewModel.showSummary() }
                }
                launch {
                    viewModel.errors.collectLatest { showSnackbar(binding.root, it) }
                }
            }
        }
    }

    /** The session's state: the session's progress, the flashcard's front, the activity's buttons. */
    internal fun render(state: ReviewState) {
        val (cards, index, show) = state
        binding.progressBar.setCurrentPage(index.coerceAtLeast(0))
        val item = cards.getOrNull(index)
        val meanings = item?.card?.hints.orEmpty().mapNotNull { it.text }.joinToString(", ")
        binding.frontText.text = if (item?.mode == ReviewMode.ReverseFlashcards) meanings else item?.card?.term.orEmpty()
        binding.controls.messageText.text =
            when (show) {
                ReviewActivityShow.Loading -> getString(R.string.review_loading)
                ReviewActivityShow.Result -> getString(R.string.review_correct)
                ReviewActivityShow.SubmitSkipDisabled, ReviewActivityShow.SubmitSkipEnabled, ReviewActivityShow.DoNotKnow -> ""
                else -> getString(R.string.review_session_complete)
            }
        val submitting = show == ReviewActivityShow.SubmitSkipDisabled || show == ReviewActivityShow.SubmitSkipEnabled
        // Speaking can be skipped; there is nothing to check.
        val speaking = show == ReviewActivityShow.DoNotKnow && item?.mode == ReviewMode.Speaking
        binding.submitLayout.isVisible = submitting || speaking
        binding.submitButton.isEnabled = show == ReviewActivityShow.SubmitSkipEnabled
        binding.skipButton.isEnabled = show == ReviewActivityShow.SubmitSkipEnabled || speaking
        binding.retryButton.isVisible = false
        binding.submitButton.isVisible = !speaking
    }

    /** The card on screen changed: its front shows it as it is now. */
    internal fun updateComponent(mode: ReviewCardMode) {
        val item = viewModel.cards.value.firstOrNull { it.id == mode.card.id && it.mode == mode.card.mode } ?: return
        if (item.mode != ReviewMode.ReverseFlashcards) binding.frontText.text = item.card.term
    }

    /** A checked answer: a word on how it went, and the right answer with try again when it isn't right. */
    internal fun showResult(mode: ReviewModeResult, answer: String, result: ReviewActivityResult) {
        val shown = result != ReviewActivityResult.Correct && mode is ReviewMode.SentenceSelect
        binding.retryButton.isVisible = shown
        binding.submitButton.isVisible = !shown
        binding.controls.root.isVisible = true
        binding.controls.messageText.isVisible = true
        binding.controls.messageText.text = getString(
            R.string.review_result,
            getString(
                when (result) {
                    ReviewActivityResult.Correct -> R.string.label_correct
                    ReviewActivityResult.Almost -> R.string.label_almost
                    else -> R.string.label_incorrect
                },
            ),
            answer,
        )
    }

    /** The word popup changed the card on screen: it is fetched again. */
    internal fun observeReviewUpdatesItem() {
        viewModel.refreshCard()
    }
}
