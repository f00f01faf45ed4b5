/*
 * Handles a dialog button press by logging a "Lesson audio generated" analytics event and then
 * asking the reader view model to generate the lesson.
 */
package com.torritra.feature.reader

import android.content.DialogInterface

class GenerateLessonClickListener(private val fragment: ReaderFragment) :
    DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        fragment.analytics.logEvent("Lesson audio generated", null)
        val viewModel = fragment.viewModel
        viewModel.generateLesson()
    }
}
