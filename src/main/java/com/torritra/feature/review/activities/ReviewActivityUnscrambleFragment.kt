/*
 * Runs one unscramble exercise inside a parent review screen. It shows the current sentence's
 * translation, lets the learner arrange words in a sentence builder view, and grades the
 * arrangement whenever the shared review view model emits a submit event. Its own view model
 * supplies settings, the sentence and translation flows, and next events. The parent's
 * ReviewViewModel carries submit, reset, answer and result state. Every collector runs only while
 * the view is at least STARTED and is launched again on each restart.
 */
package com.torritra.feature.review.activities

import com.torritra.feature.review.views.result.ReviewResult
import com.torritra.core.ui.BaseFragment
import com.torritra.feature.review.ReviewShowEvent as ReviewActivityShowChange
import com.torritra.feature.review.databinding.FragmentReviewActivityUnscrambleBinding
import com.torritra.feature.review.views.result.ResultMessages
import com.torritra.core.ui.FragmentHelper
import com.torritra.core.model.language.isRtl
import com.torritra.core.ui.viewBinding
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.torritra.feature.reader.LessonReferenceFlow
import com.torritra.feature.review.R
import com.torritra.feature.review.ReviewViewModel
import com.torritra.feature.review.data.ReviewActivityShow
import com.torritra.feature.review.views.result.ReviewResultType
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseFragment::class)
class ReviewActivityUnscrambleFragment : Hilt_ReviewActivityUnscrambleFragment(R.layout.fragment_review_activity_unscramble) {
    private val binding by viewBinding(FragmentReviewActivityUnscrambleBinding::bind)
    private val unscrambleViewModel by viewModels<ReviewActivityUnscrambleViewModel>()
    /**
     * Scoped to the parent fragment, so this instance is shared with the parent and any sibling
     * activity fragments; requireParentFragment throws if this fragment is not nested.
     */
    internal val reviewViewModel by viewModels<ReviewViewModel>(ownerProducer = { requireParentFragment() })

    /**
     * Success path: marks the answer correct and shows the result, then clears the answer after
     * 1200 ms and loads the next sentence 300 ms later. Because the coroutine uses the view's
     * lifecycle scope, destroying the view during those delays cancels it and the next sentence is
     * never requested.
     */
    private fun onSuccessUnscrambled() {
        reviewViewModel.markCorrect()
        reviewViewModel.showResult()
        viewLifecycleOwner.lifecycleScope.launch {
            delay(1200)
            reviewViewModel.clearAnswer()
            delay(300)
            reviewViewModel.loadNextSentence()
        }
    }

    override fun onViewCreated(view: View) {
        FragmentHelper.setup(this)

        // Submit and skip start disabled on every view creation, and the reset handler below sends
        // the same event to return to this state.
        reviewViewModel.onEvent(
            ReviewActivityShowChange(ReviewActivityShow.SubmitSkipDisabled),
        )
        // The learning language, not the translation language, sets the builder's layout
        // direction.
        val isRtl = unscrambleViewModel.settings.learningLanguage.isRtl()
        binding.sentenceBuilder.setIsRTL(isRtl)
        binding.sentenceBuilder.setListener(UnscrambleListener(this))

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // collectLatest cancels handling of an older sentence as soon as a newer one
                    // arrives. The translation is matched by the settings language code; if it is
                    // missing or blank, a placeholder is shown and loading is requested, and the
                    // loaded text arrives through translationFlow.
                    LessonReferenceFlow(unscrambleViewModel.sentenceFlow, 1).collectLatest { sentence ->
                        val sentenceTranslation = sentence.translations.find { translation ->
                            translation.language == unscrambleViewModel.settings.languageCode
                        }?.text
                        if (sentenceTranslation.isNullOrBlank()) {
                            binding.translation.text = getString(R.string.loading_translation)
                            unscrambleViewModel.loadTranslation()
                        } else {
                            binding.translation.text = sentenceTranslation
                        }
                        // reset = false here, whereas the reset handler rebuilds the builder with
                        // reset = true.
                        binding.sentenceBuilder.setSentence(
                            sentence = sentence.text.trim(),
                            reset = false,
                        )
                    }
                }
                launch {
                    // Empty strings are skipped so the loading placeholder stays until real text
                    // arrives.
                    unscrambleViewModel.translationFlow.filterNot { it.isEmpty() }.collectLatest { translation ->
                        binding.translation.text = translation
                    }
                }
                launch {
                    reviewViewModel.submitEvents.collectLatest {
                        // A complete builder counts as correct without scoring; otherwise the
                        // arrangement is scored by position.
                        val isComplete = binding.sentenceBuilder.isComplete()
                        if (isComplete) {
                            onSuccessUnscrambled()
                        } else {
                            // Grade the arranged words by the share of matching positions
                            val scorer = SentenceScorer(
                                locale = Locale.forLanguageTag(unscrambleViewModel.settings.languageCode),
                                sentence = binding.sentenceBuilder.sentence,
                                answer = binding.sentenceBuilder.answer,
                            )
                            // The denominator is converted to Double to avoid integer division.
                            // For example, 7 matches and 3 mismatches give 70, which is ALMOST,
                            // while 6 and 4 give 60, which is INCORRECT. With no words at all the
                            // result is 0/0.0, which is NaN, and NaN.toInt() is 0, so the answer
                            // is graded INCORRECT.
                            val percentCorrect = ((scorer.matches.size / (scorer.matches.size + scorer.mismatches.size).toDouble()) * 100).toInt()
                            val result =
                                when (percentCorrect) {
                                    in 70..99 -> ReviewResultType.ALMOST
                                    // A score of 100 is CORRECT even though isComplete returned
                                    // false.
                                    100 -> ReviewResultType.CORRECT
                                    else -> ReviewResultType.INCORRECT
                                }
                            val explanation = when (result) {
                                ReviewResultType.CORRECT -> ResultMessages.correct.random()
                                ReviewResultType.INCORRECT -> ResultMessages.incorrect.random()
                                ReviewResultType.ALMOST -> ResultMessages.almost.random()
                            }
                            // The result is written straight to resultState, and this branch never
                            // loads the next sentence, so the learner stays on the current one.
                            reviewViewModel.resultState.value =
                                ReviewResult(
                                    result = result,
                                    explanation = explanation,
                                    isCorrectAnswer = true,
                                    theirAnswer = binding.sentenceBuilder.sentence,
                                    correctAnswer = binding.sentenceBuilder.answer,
                                )
                        }
                    }
                }
                launch {
                    reviewViewModel.resetEvents.collectLatest {
                        // The word lists and containers are emptied before setSentence rebuilds
                        // the same sentence from scratch, and the listener is then told the answer
                        // is empty.
                        binding.sentenceBuilder.apply {
                            words.clear()
                            chosenWords.clear()
                            usedWords.clear()
                            answerContainer.removeAllViews()
                            wordContainer.removeAllViews()
                            hintContainer.removeAllViews()
                            setSentence(currentSentence, reset = true)
                            listener?.onChanged("")
                        }
                        // The answer is cleared and submit and skip are disabled again, which
                        // matches the state set in onViewCreated.
                        reviewViewModel.clearAnswer()
                        reviewViewModel.onEvent(
                            ReviewActivityShowChange(ReviewActivityShow.SubmitSkipDisabled),
                        )
                    }
                }
                launch {
                    // Next events from this fragment's own view model are forwarded to the shared
                    // review view model, which advances to the next sentence.
                    unscrambleViewModel.nextEvents.collectLatest {
                        reviewViewModel.loadNextSentence()
                    }
                }
            }
        }
    }
}
