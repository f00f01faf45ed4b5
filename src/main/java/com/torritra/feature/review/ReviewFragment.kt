package com.torritra.feature.review

import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.commit
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torritra.core.model.token.TokenControllerType
import com.torritra.core.token.TokenFragmentArgs
import com.torritra.core.token.TokenPopupData
import com.torritra.core.token.TokenViewState
import com.torritra.core.ui.BaseFragment
import com.torritra.core.ui.FragmentHelper
import com.torritra.core.ui.showSnackbar
import com.torritra.core.ui.viewBinding
import com.torritra.feature.review.activities.MatchingViewModel
import com.torritra.feature.review.activities.ReviewActivityMatchingFragment
import com.torritra.feature.review.data.ReviewActivityShow
import com.torritra.feature.review.databinding.FragmentReviewBinding
import com.torritra.feature.settings.ViewKeys
import com.torritra.feature.settings.review.ReviewSettingsFragmentArgs
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import com.torritra.feature.review.activities.ReviewActivityUnscrambleFragment
import com.torritra.feature.review.activities.ReviewActivitySpeakingFragment
import com.torritra.feature.review.activities.ReviewActivitySpeakingViewModel
import com.torritra.feature.review.activities.ReviewActivityUnscrambleViewModel
import com.torritra.feature.review.views.result.ReviewResult
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * The review session: each card in turn as a flashcard (front, then its back with not yet and got
 * it), and the session's results at the end.
 */
@AndroidEntryPoint(BaseFragment::class)
class ReviewFragment : Hilt_ReviewFragment(R.layout.fragment_review) {
    internal val binding by viewBinding(FragmentReviewBinding::bind)
    internal val viewModel: ReviewViewModel by viewModels()

    override fun onViewCreated(view: View) {
        FragmentHelper.prepareFragment(this)
        binding.closeButton.setOnClickListener { findNavController().popBackStack() }
        binding.answerButton.setOnClickListener { viewModel.showAnswer() }
        binding.firstChoice.setOnClickListener { viewModel.answer(false) }
        binding.secondChoice.setOnClickListener { viewModel.answer(true) }
        binding.nextButton.setOnClickListener { findNavController().popBackStack() }
        binding.submitButton.setOnClickListener { viewModel.submitEvents.tryEmit(Unit) }
        binding.skipButton.setOnClickListener { viewModel.loadNextSentence() }
        binding.retryButton.setOnClickListener { viewModel.resetEvents.tryEmit(Unit) }
        binding.settingsButton.setOnClickListener {
            findNavController().navigate(R.id.reviewSettingsFragment, ReviewSettingsFragmentArgs(ViewKeys.ActivitiesSettings).toBundle())
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    combine(viewModel.cards, viewModel.currentIndex, viewModel.activityShow, viewModel.resultState) { cards, index, show, result ->
                        render(cards, index, show)
                        showResult(show, result)
                    }.collect()
                }
                launch {
                    viewModel.noCardsEvent.collectLatest {
                        MaterialAlertDialogBuilder(requireContext())
                            .setMessage(R.string.review_no_cards)
                            .setCancelable(false)
                            .setPositiveButton(R.string.general_ok, ReviewDismissListener(this@ReviewFragment))
                            .show()
                    }
                }
                launch {
                    viewModel.tokenPopups.collectLatest { term ->
                        val data = TokenPopupData(term, viewState = TokenViewState.Expanded, controllerType = TokenControllerType.Review)
                        findNavController().navigate(R.id.tokenFragment, TokenFragmentArgs(data, 0, true).toBundle())
                    }
                }
                launch {
                    viewModel.errors.collectLatest { showSnackbar(binding.root, it) }
                }
            }
        }
    }

    private fun render(cards: List<ReviewCard>, index: Int, show: ReviewActivityShow) {
        binding.progressIndicator.max = cards.size
        binding.progressIndicator.progress = if (show == ReviewActivityShow.SessionComplete) cards.size else index
        val item = cards.getOrNull(index)
        val term = item?.card?.term.orEmpty()
        val meanings = item?.card?.hints.orEmpty().mapNotNull { it.text }.joinToString(", ")
        val (front, back) = if (item?.mode == ReviewMode.ReverseFlashcards) meanings to term else term to meanings
        binding.frontText.text = front
        binding.backText.text = back
        binding.backText.isVisible = show == ReviewActivityShow.ThreeButtons
        binding.itemContainer.isVisible = show == ReviewActivityShow.TwoButtons || show == ReviewActivityShow.ThreeButtons
        binding.answerButton.isVisible = show == ReviewActivityShow.TwoButtons
        binding.choiceLayout.isVisible = show == ReviewActivityShow.ThreeButtons
        binding.nextButton.isVisible = show == ReviewActivityShow.SessionComplete
        binding.messageText.isVisible = show == ReviewActivityShow.Loading || show == ReviewActivityShow.SessionComplete || show == ReviewActivityShow.Result
        binding.messageText.setText(
            when (show) {
                ReviewActivityShow.Loading -> R.string.review_loading
                ReviewActivityShow.Result -> R.string.review_correct
                else -> R.string.review_session_complete
            }
        )
        val submitting = show == ReviewActivityShow.SubmitSkipDisabled || show == ReviewActivityShow.SubmitSkipEnabled
        // Speaking can be skipped; there is nothing to check.
        val speaking = show == ReviewActivityShow.DoNotKnow && item?.mode == ReviewMode.Speaking
        binding.submitLayout.isVisible = submitting || speaking
        binding.submitButton.isEnabled = show == ReviewActivityShow.SubmitSkipEnabled
        binding.skipButton.isEnabled = show == ReviewActivityShow.SubmitSkipEnabled || speaking
        binding.fragmentContainer.isVisible = show == ReviewActivityShow.SessionComplete || show == ReviewActivityShow.DoNotKnow || submitting
        if (item != null && item.mode == ReviewMode.Unscramble && submitting && childFragmentManager.findFragmentByTag("activity$index") == null) {
            val fragment = ReviewActivityUnscrambleFragment().apply {
                arguments = bundleOf(
                    ReviewActivityUnscrambleViewModel.ARG_LANGUAGE to viewModel.language,
                    ReviewActivityUnscrambleViewModel.ARG_LOCALE to viewModel.locale,
                    ReviewActivityUnscrambleViewModel.ARG_SENTENCE to with(viewModel) { item.card.sentence() },
                    ReviewActivityUnscrambleViewModel.ARG_MEANING to item.card.hints.mapNotNull { it.text }.joinToString(", "),
                    ReviewActivityUnscrambleViewModel.ARG_LESSON_ID to viewModel.args.lessonId,
                )
            }
            childFragmentManager.commit { replace(R.id.fragmentContainer, fragment, "activity$index") }
        }
        if (speaking && childFragmentManager.findFragmentByTag("activity$index") == null) {
            val fragment = ReviewActivitySpeakingFragment().apply {
                arguments = bundleOf(
                    ReviewActivitySpeakingViewModel.ARG_LANGUAGE to viewModel.language,
                    ReviewActivitySpeakingViewModel.ARG_SENTENCE to with(viewModel) { item!!.card.sentence() },
                )
            }
            childFragmentManager.commit { replace(R.id.fragmentContainer, fragment, "activity$index") }
        }
        if (show == ReviewActivityShow.DoNotKnow && item?.mode == ReviewMode.Matching && childFragmentManager.findFragmentByTag("activity$index") == null) {
            // The card on screen and the next ones (by term) make the board's pairs.
            val words = (cards.drop(index) + cards.take(index)).map { it.card }.distinctBy { it.term }.take(3)
            val fragment = ReviewActivityMatchingFragment().apply {
                arguments = bundleOf(
                    MatchingViewModel.ARG_LANGUAGE to viewModel.language,
                    MatchingViewModel.ARG_TERMS to words.map { it.term }.toTypedArray(),
                    MatchingViewModel.ARG_MEANINGS to words.map { card -> card.hints.mapNotNull { it.text }.joinToString(", ") }.toTypedArray(),
                )
            }
            childFragmentManager.commit { replace(R.id.fragmentContainer, fragment, "activity$index") }
        }
        if (show == ReviewActivityShow.SessionComplete && childFragmentManager.findFragmentById(R.id.fragmentContainer) !is ReviewSessionCompleteFragment) {
            childFragmentManager.commit { replace(R.id.fragmentContainer, ReviewSessionCompleteFragment()) }
        }
    }

    /** A checked answer that isn't right: a word on it and the right answer, with try again instead of check. */
    private fun showResult(show: ReviewActivityShow, result: ReviewResult?) {
        val shown = result != null && (show == ReviewActivityShow.SubmitSkipDisabled || show == ReviewActivityShow.SubmitSkipEnabled)
        binding.retryButton.isVisible = shown
        binding.submitButton.isVisible = !shown && show != ReviewActivityShow.DoNotKnow
        if (shown) {
            binding.messageText.isVisible = true
            binding.messageText.text = getString(R.string.review_result, result!!.explanation, result.correctAnswer)
        }
    }
}
