/*
 * Turns each emitted review mode into a navigation inside the nested nav host, picking the
 * destination by the mode's subtype. Card modes show the item container and pass the card id.
 * Sentence modes pass the lesson id and a sentence index. The terms mode passes its list. Every
 * emission first fills the progress bar and hides the container, so only card modes end with it
 * visible.
 */
package com.torritra.feature.review

import android.os.Bundle

import androidx.navigation.findNavController

import kotlinx.coroutines.flow.collectLatest

import com.torritra.core.ui.gone
import com.torritra.core.ui.visible

internal suspend fun ReviewFragment.collectModeNavigation() {
    viewModel.navigation.collectLatest { mode ->
        binding.progressIndicator.setProgress(binding.progressIndicator.max)
        // Hiding before the branch means sentence and terms modes keep the container hidden; only
        // the card branch shows it again below.
        binding.itemContainer.gone()
        val bundle = Bundle()
        when (mode) {
            is ReviewCardMode -> {
                binding.itemContainer.visible()
                bundle.putString("currentCard", mode.card.id)
                when (mode) {
                    is ReviewMode.Prompt, is ReviewMode.Hint, is ReviewMode.Translation, is ReviewMode.Audio, is ReviewMode.Quiz -> {
                        binding.navHostFragment.findNavController()
                            .navigate(R.id.action_reviewFragment_to_flashcardFragment, bundle, null)
                    }

                    is ReviewMode.Feedback, is ReviewMode.Summary -> {
                        binding.navHostFragment.findNavController()
                            .navigate(R.id.action_reviewFragment_to_feedbackFragment, bundle, null)
                    }
                }
            }

            is ReviewSentenceMode -> {
                when (mode) {
                    is ReviewMode.SentenceSelect -> {
                        // SentenceSelect and SentenceEdit build identical arguments and differ
                        // only in the navigation action.
                        bundle.putInt("lessonId", viewModel.lesson.id)
                        bundle.putInt("sentenceIndex", mode.index)
                        binding.navHostFragment.findNavController()
                            .navigate(R.id.action_reviewFragment_to_sentenceSelectFragment, bundle, null)
                    }

                    is ReviewMode.SentenceEdit -> {
                        bundle.putInt("lessonId", viewModel.lesson.id)
                        bundle.putInt("sentenceIndex", mode.index)
                        binding.navHostFragment.findNavController()
                            .navigate(R.id.action_reviewFragment_to_sentenceEditFragment, bundle, null)
                    }

                    is ReviewMode.Terms -> {
                        // Bundle holds string arrays rather than lists, hence the conversion; an
                        // empty list yields an empty array.
                        bundle.putStringArray("terms", mode.list.toTypedArray())
                        binding.navHostFragment.findNavController()
                            .navigate(R.id.action_reviewFragment_to_tagsFragment, bundle, null)
                    }
                }
            }
        }
    }
}
