/*
 * Runs a word-matching exercise inside a review screen. It builds word/meaning pairs from the
 * matching view model's word list and feeds them to the pair view. It reports the exercise's
 * outcome and each advance to the review view model it shares with its parent fragment. Tapping a
 * word plays its audio, and three matches finish the exercise.
 */
package com.torritra.feature.review.activities

import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.torritra.core.ui.BaseFragment
import com.torritra.feature.review.R
import com.torritra.feature.review.ReviewViewModel
import com.torritra.feature.review.data.ReviewActivityShow
import com.torritra.feature.review.ReviewShowEvent
import com.torritra.feature.review.databinding.FragmentReviewActivityMatchingBinding
import com.torritra.core.ui.FragmentHelper
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import com.torritra.core.ui.viewBinding

@AndroidEntryPoint(BaseFragment::class)
class ReviewActivityMatchingFragment : Hilt_ReviewActivityMatchingFragment(R.layout.fragment_review_activity_matching) {
    private val binding by viewBinding(FragmentReviewActivityMatchingBinding::bind)
    /**
     * Scoped to this fragment, unlike the review view model below.
     */
    private val matchingViewModel: MatchingViewModel by viewModels()
    /**
     * Scoped to the review screen that holds this fragment, so results and navigation are shared
     * with it.
     */
    private val reviewViewModel: ReviewViewModel by viewModels({ requireParentFragment() })

    override fun onViewCreated(view: View) {
        FragmentHelper.prepareFragment(this)
        reviewViewModel.onEvent(ReviewShowEvent(ReviewActivityShow.DoNotKnow))

        binding.matchPairView.setListener(
            object : MatchPairListener {
                override fun onWordTapped(word: String) {
                    with(matchingViewModel) {
                        playAudio(languageSource.currentLanguage(), word)
                    }
                }

                // Only a score of exactly 3 finishes the exercise, so lower scores do nothing
                // here.
                override fun onScoreUpdated(score: Int) {
                    // All three pairs have been matched
                    if (score == 3) {
                        reviewViewModel.markCorrect()
                        reviewViewModel.recordAnswer()

                        // Runs in the view's lifecycle scope, so the pending steps are cancelled
                        // if the view is destroyed first: the result shows 1200 ms after the last
                        // match and the next activity follows 300 ms later, 1500 ms in all.
                        viewLifecycleOwner.lifecycleScope.launch {
                            delay(1200)
                            reviewViewModel.showResult()
                            delay(300)
                            reviewViewModel.nextActivity()
                        }
                    }
                }
            },
        )

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts when it is started
            // again.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // Empty lists are skipped because padding calls last(), which would throw on
                    // an empty list. For example, [a, b] becomes [a, b, b], and a lone [a] becomes
                    // three identical pairs.
                    matchingViewModel.words.filter { it.isNotEmpty() }.collectLatest { re ->
                        val matchWords = re.toMutableList()
                        // Repeat the last word until there are three pairs
                        while (matchWords.size < 3) matchWords.add(matchWords.last())

                        binding.matchPairView.setup(
                            matchWords.map { r ->
                                WordPair(
                                    r.term.buildPairText(r.language, r.hints.ifEmpty { r.fallbackHints }),
                                    r.meaning.toPairText(),
                                )
                            },
                        )
                    }
                }
                launch {
                    // Each emitted event advances to the next activity, whatever its value.
                    matchingViewModel.nextEvents.collectLatest {
                        reviewViewModel.nextActivity()
                    }
                }
            }
        }
    }
}
