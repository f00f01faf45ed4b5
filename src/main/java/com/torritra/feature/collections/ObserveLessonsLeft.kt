/*
 * Reacts to the view model's remaining-lesson count. At zero it warns the user with a dialog;
 * otherwise it shows the count as the toolbar subtitle. A zero count also opens ModerationActivity
 * when the view model says lessons should be earned.
 */
package com.torritra.feature.collections

import android.content.Intent
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CollectionFragment.observeLessonsLeft() {
    viewModel.lessonsLeftCount.collectLatest { lessonsLeft ->
        if (lessonsLeft == 0) {
            // No warning appears while the options view is showing, and at zero the subtitle keeps
            // its previous text.
            if (!binding.optionsView.isShowing) MaterialAlertDialogBuilder(requireContext()).apply {
                setTitle(getString(R.string.common_collections))
                setMessage(getString(R.string.lesson_counter_out_of_lesson_text))
                setPositiveButton(
                    getString(R.string.common_okay),
                    null
                )
            }.show()
        } else {
            // The count both picks the plural form and fills the format argument, so 1 gives the
            // singular text and 3 the plural.
            binding.toolbarSubtitle.text = resources.getQuantityString(
                R.plurals.plurals_lessons_left_count,
                lessonsLeft, lessonsLeft
            )
        }

        // This check is independent of the dialog check, so the activity can start even when the
        // warning was skipped.
        if (lessonsLeft == 0 && viewModel.shouldEarnLessons()) {
            startActivity(Intent(activity, ModerationActivity::class.java))
        }
    }
}
