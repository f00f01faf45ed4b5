/*
 * Turns each lesson-difference value from the view model into a confirmation dialog, and accepting
 * it shows the loading view and fetches the lesson again.
 */
package com.torritra.feature.reader

import androidx.lifecycle.Lifecycle
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.collectLatest

suspend fun observeLessonDifference(fragment: ReaderFragment) {
    val model = fragment.readerViewModel()
    model.lessonDifference.collectLatest { params ->
        val (languageId, courseId, languageCode) = params
        val dialogBuilder = MaterialAlertDialogBuilder(fragment.requireContext())
        dialogBuilder.setTitle(R.string.label_difference_dialog_header)
        // Ids are shown one-based, so a languageId of 0 and a courseId of 2 appear as 1 and 3,
        // while languageCode is passed through unchanged.
        val messageText = String.format(
            fragment.getString(R.string.label_difference_dialog_text),
            (languageId + 1).toString(),
            (courseId + 1).toString(),
            languageCode
        )
        dialogBuilder.setMessage(messageText)
        dialogBuilder.setNegativeButton(
            R.string.action_cancel
        ) { dialog, _ ->
            dialog.dismiss()
        }
        dialogBuilder.setPositiveButton(
            R.string.action_load
        ) { dialog, _ ->
            dialog.dismiss()
            // Only reload while the reader is still in the foreground
            if (fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                // The loading view is turned on before fetchLesson(true) starts, and the cancel
                // button leaves the current lesson untouched.
                fragment.setLoadingVisible(true)
                fragment.readerViewModel().fetchLesson(true)
            }
        }
        dialogBuilder.show()
    }
}
