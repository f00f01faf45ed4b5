package com.torritra.feature.reader

import completion.LessonCompletionState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

/**
 * Marks the lesson as completed and sets the completion state depending on the blue words left.
 */
class CompleteLesson(private val viewModel: ReaderViewModel) {

    suspend operator fun invoke() {
        // Set before saving and cleared on both branches so the flag spans the whole completion.
        viewModel.completingLesson.update { true }
        // Mark lesson as finished
        viewModel.saveLessonCompletion()

        // See if there are any blue words remaining
        val blueTokens = viewModel.lessonRepository.observePages(viewModel.currentLessonId()).first()
        // Null and empty pages are treated the same: no blue words remain.
        if (blueTokens == null || blueTokens.isEmpty()) {
            viewModel.completingLesson.update { false }
            viewModel.setCompletionState(LessonCompletionState.NoBlueWords)
        } else {
            // First time marking lesson as complete
            if (viewModel.settingsRepository.sharedPreferences.getInt("lessonsCompleted", 0) == 1) {
                viewModel.setMoveBlueWordsToKnown(true)
            }

            viewModel.analytics.logEvent("Blue words remaining button click", null)
            viewModel.completingLesson.update { false }
            viewModel.setCompletionState(LessonCompletionState.WithBlueWords)
        }
    }
}
