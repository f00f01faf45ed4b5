/*
 * Extension functions on ReviewFragment collect view-model flows and turn each event into a
 * dialog, navigation or progress-bar change, and resetReviewState clears the view model's review
 * state. Each collector suspends for as long as its flow is collected, and collectLatest cancels
 * any unfinished handling of the previous value when a new one arrives. The dialogs cannot be
 * cancelled, so they close only through their buttons.
 */
package com.torritra.feature.review

import androidx.lifecycle.Lifecycle
import androidx.navigation.Navigation
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torritra.feature.review.data.ReviewActivityShow
import androidx.navigation.fragment.NavHostFragment.Companion.findNavController as navController
import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.navigation.Route
import com.torritra.feature.review.data.ActivityShowState
import com.torritra.feature.review.views.progress.ProgressBarRunnable

internal suspend fun ReviewFragment.collectPrompt() {
    viewModel.refreshPromptEvents.collectLatest {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.fsrs_refresh_review))
            .setMessage(getString(R.string.fsrs_refresh_review_prompt_content))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.general_ok)) { dialog, _ ->
                dialog.dismiss()
                // The STARTED check skips navigation if the fragment has been stopped by the time
                // OK is tapped.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    navGraphController.navigate(Route.ReviewDone())
                }
            }
            .show()
    }
}

/**
 * Yes finishes the review through ReviewDone, while Continue pops the back stack of the controller
 * found from this fragment.
 */
internal suspend fun ReviewFragment.collectFinishPrompt() {
    viewModel.finishPromptEvents.collectLatest {
        val prompt = getString(R.string.review_finish_prompt)
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(prompt)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.general_yes)) { dialog, _ ->
                dialog.dismiss()
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    navGraphController.navigate(Route.ReviewDone())
                }
            }
            .setNegativeButton(getString(R.string.general_continue)) { dialog, _ ->
                dialog.dismiss()
                // Continue dismisses the prompt and pops the fragment's nav controller,
                // without the STARTED check used for the Yes button.
                navController(this@collectFinishPrompt).popBackStack()
            }
            .show()
    }
}

internal suspend fun ReviewFragment.collectPopBack() {
    viewModel.closeEvents.collectLatest {
        // Every close event pops one back-stack entry.
        navController(this).popBackStack()
    }
}

/**
 * The bar's hasPages flag records whether the last list was non-empty, so the redraw and the
 * delayed runnable are posted only when the list switches between empty and non-empty, not on
 * every emission.
 */
internal suspend fun ReviewFragment.collectPages() {
    viewModel.pages.collectLatest {
        val progressBar = binding.progressBar
        if (it.isNotEmpty()) {
            progressBar.setTotalPages(it.size)
            if (!progressBar.hasPages) {
                progressBar.hasPages = true
                progressBar.update()
                progressBar.postDelayed(
                    ProgressBarRunnable(0, progressBar), progressBar.animationDelay
                )
            }
            // This is true only for a list of exactly one page: with one page, 1 - 1 == 0 calls
            // setupOnePageLessonView(false).
            if (it.size - 1 == 0) {
                progressBar.setupOnePageLessonView(false)
            }
        } else {
            val progressBar = binding.progressBar
            // Progress drops to 0 at once, and clearProgress runs after resetDelay.
            progressBar.progressState.value = 0
            progressBar.updateProgress(0)
            progressBar.postDelayed({
                progressBar.clearProgress()
            }, progressBar.resetDelay)
            val lessonProgessBar = binding.progressBar
            lessonProgessBar.setCurrentPage(0)
            lessonProgessBar.setTotalPages(0)
            if (lessonProgessBar.hasPages) {
                lessonProgessBar.hasPages = false
                lessonProgessBar.update()
                lessonProgessBar.postDelayed(ProgressBarRunnable(0, lessonProgessBar), lessonProgessBar.animationDelay)
            }
        }
    }
}

internal suspend fun ReviewFragment.collectErrors() {
    viewModel.httpErrors.collectLatest {
    }
}

internal fun ReviewFragment.resetReviewState() {
    // Passing false pops entries above reviewFragment and keeps reviewFragment itself on the
    // stack.
    Navigation.findNavController(binding.fragmentContainer).popBackStack(
        R.id.reviewFragment, false
    )
    viewModel.apply {
        currentIndex.value = 0
        reviewItems.value = emptyList()
        answers.value = mapOf()
        results.value = mapOf()
        reviewedItems.value = listOf()
        activityShow.value = ActivityShowState(ReviewActivityShow.Nothing)
        completedCount.value = 0
        // currentIndex ends at -1, overwriting the 0 set first.
        currentIndex.value = -1
    }
}
