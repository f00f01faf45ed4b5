/*
 * Keeps the page's shared action button in step with the audio button state. Review, Repeat and
 * Lesson each show the button with their own label and click action. Hidden hides it. A value
 * matching none of these branches leaves the button as it was.
 */
package com.torritra.feature.reader

import com.torritra.core.model.review.ReviewType
import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.ui.hide
import com.torritra.core.ui.show

internal suspend fun ReaderPageFragment.observeAudioButtonState() {
    pageViewModel().audioButtonState.collectLatest { audioButtonState ->
        if (audioButtonState == AudioButtonState.Review) {
            binding.actionButton.show()
            binding.actionButton.text = getString(R.string.description_review)

            binding.actionButton.setOnClickListener {
                readerViewModel.startReview(ReviewType.Integrated)
            }
        } else if (audioButtonState == AudioButtonState.Repeat) {
            binding.actionButton.show()
            binding.actionButton.text = getString(R.string.description_repeat)

            binding.actionButton.setOnClickListener {
                readerViewModel.showWords(1)
            }
        } else if (audioButtonState is AudioButtonState.Lesson) {
            binding.actionButton.show()

            // The lesson is read once, when the state arrives, so later changes to currentLesson
            // only affect the label after another button state is emitted.
            val currentLesson = readerViewModel.currentLesson.value

            // A completed lesson, or one with newWordsCount 0, shows level-up; a null lesson falls
            // through to the plain lesson label and nextLesson.
            if (currentLesson != null &&
                (currentLesson.isCompleted || currentLesson.newWordsCount == 0)
            ) {
                binding.actionButton.text = getString(R.string.description_level_up)

                binding.actionButton.setOnClickListener {
                    readerViewModel.onLessonCompleted(LessonCompletedDirection.Course)
                }
            } else {
                binding.actionButton.text = getString(R.string.description_lesson)
                binding.actionButton.setOnClickListener {
                    readerViewModel.nextLesson()
                }
            }
        } else if (audioButtonState == AudioButtonState.Hidden) {
            // Hiding leaves the last click listener attached, since this branch does not replace
            // it.
            binding.actionButton.hide()
        }
    }
}
