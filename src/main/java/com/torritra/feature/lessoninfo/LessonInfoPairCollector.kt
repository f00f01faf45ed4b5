/*
 * Builds and shows a two-button dialog each time a (completed, total) pair arrives, formatting
 * both counts into the message with the device's default locale. The positive button hands off to
 * a LessonInfoConfirmListener bound to this fragment, and the negative button uses
 * LessonInfoCancelListener.
 */
package com.torritra.feature.lessoninfo

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Locale

internal class LessonInfoPairCollector(
    private val fragment: LessonInfoFragment
) : suspend (Pair<Int, Int>) -> Unit {

    // Shows the lesson-complete alert for the (completed, total) pair.
    override suspend fun invoke(pair: Pair<Int, Int>) {
        val completed = pair.first
        val total = pair.second
        val builder = MaterialAlertDialogBuilder(fragment.requireContext())
        builder.setTitle(fragment.getString(com.torritra.feature.lessoninfo.R.string.lesson_complete_title))
        val objArr = arrayOf<Any>(completed, total)
        // The two counts fill the body string's placeholders in array order, so the pair (3, 5)
        // gives completed 3 and total 5.
        val string = String.format(
            Locale.getDefault(),
            fragment.getString(com.torritra.feature.lessoninfo.R.string.lesson_info_not_complete_body),
            *objArr
        )
        builder.setMessage(string)
        val lessonInfoConfirmListener = LessonInfoConfirmListener(fragment)
        builder.setPositiveButton(fragment.getString(com.torritra.feature.lessoninfo.R.string.lesson_info_complete_lesson), lessonInfoConfirmListener)
        builder.setNegativeButton(fragment.getString(com.torritra.feature.lessoninfo.R.string.Cancel), LessonInfoCancelListener)
        builder.show()
    }
}
