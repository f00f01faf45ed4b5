/*
 * Shows an alert about a lesson's processing stage. The title, message and icon are chosen from
 * the status, and the fragment is called back when the user presses the button.
 */
package com.torritra.feature.reader

import android.content.DialogInterface
import com.torritra.core.model.lesson.LessonProcessingStatus
import com.google.android.material.dialog.MaterialAlertDialogBuilder

internal suspend fun ReaderFragment.showLessonProcessingStatus(status: LessonProcessingStatus) {
    val titleRes: Int
    val messageRes: Int
    // The when has no else branch, so a new enum constant will not compile until it gets a branch
    // here. Seven of the eleven stages share one title and message pair.
    when (status) {
        LessonProcessingStatus.AI -> { titleRes = 2132083424; messageRes = 2132083427 }
        LessonProcessingStatus.TRANSCRIBE -> { titleRes = 2132083374; messageRes = 2132083375 }
        LessonProcessingStatus.DOWNLOAD_AUDIO -> { titleRes = 2132083374; messageRes = 2132083375 }
        LessonProcessingStatus.TRANSLATIONS -> { titleRes = 2132083374; messageRes = 2132083375 }
        LessonProcessingStatus.NORMALIZE -> { titleRes = 2132083374; messageRes = 2132083375 }
        LessonProcessingStatus.EDIT_TEXT -> { titleRes = 2132083374; messageRes = 2132083375 }
        LessonProcessingStatus.GENERATE_TTS -> { titleRes = 2132083374; messageRes = 2132083375 }
        LessonProcessingStatus.ERROR -> { titleRes = 2132083371; messageRes = 2132083372 }
        LessonProcessingStatus.TIMESTAMPS -> { titleRes = 2132083374; messageRes = 2132083375 }
        LessonProcessingStatus.IMPORT -> { titleRes = 2132083371; messageRes = 2132083371 }
        LessonProcessingStatus.AI_SPLITTING -> { titleRes = 2132083366; messageRes = 2132083367 }
    }
    val alertBuilder = MaterialAlertDialogBuilder(requireContext())
    alertBuilder.setTitle(titleRes)
    // Only ERROR gets the first icon. IMPORT shares ERROR's title resource but still gets the
    // other icon.
    val icon = if (status == LessonProcessingStatus.ERROR) 2131231263 else 2131231397
    alertBuilder.setIcon(icon)
    alertBuilder.setMessage(messageRes)
    val okText = 2132082945
    // The dialog is dismissed before the fragment callback runs, so the callback runs with the
    // dialog already closing.
    val dialogBuilder = alertBuilder.setPositiveButton(okText, DialogInterface.OnClickListener { dialog, _ ->
        dialog.dismiss()
        onProcessingDialogConfirmed()
    })
    // The dialog can only be closed through its button
    dialogBuilder.setCancelable(false)
    dialogBuilder.show()
}
