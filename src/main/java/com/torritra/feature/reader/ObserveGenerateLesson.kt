/*
 * Shows an alert dialog for every emission of the view model's generate-lesson request, where the
 * negative button only dismisses and the positive one hands off to GenerateLessonClickListener.
 */
package com.torritra.feature.reader

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReaderFragment.observeGenerateLesson() {
    viewModel.showGenerateLessonDialog.collectLatest {
        val builder = MaterialAlertDialogBuilder(requireActivity())
        builder.setTitle(getString(2132083252))
        builder.setNegativeButton(getString(2132084452), null)
        builder.setPositiveButton(getString(2132084501), GenerateLessonClickListener(this))
        builder.show()
    }
}
