/*
 * Opens the lesson review menu each time the view model signals it, putting a
 * LessonReviewMenuFragment into the reader's fragment container unless one is already registered
 * under its class name.
 */
package com.torritra.feature.reader

import android.os.Bundle
import com.torritra.feature.reader.settings.LessonReviewMenuFragment
import com.torritra.core.ui.ViewUtils
import com.torritra.core.ui.FragmentReplacer
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReaderFragment.observeReviewMenu() {
    viewModel.showReviewMenu.collectLatest {
        val fragmentManager = ViewUtils.findFragmentManager(fragment = this)
        // The bundle is left empty, so the menu fragment receives no arguments.
        val arguments = Bundle()
        // Looked up under the same class name later passed as replaceFragment's key; when a
        // fragment with that tag exists, the signal is ignored.
        val existingFragment = fragmentManager?.findFragmentByTag(
            LessonReviewMenuFragment::class.java.name,
        ) as LessonReviewMenuFragment?
        if (existingFragment == null) {
            val fragment = LessonReviewMenuFragment().apply { setArguments(arguments) }
            // If no fragment manager was found, the new fragment is built but never shown.
            fragmentManager?.let { fm ->
                FragmentReplacer.replaceFragment(
                    fragmentManager = fm,
                    fragment = fragment,
                    containerId = R.id.fragmentContainer,
                    key = LessonReviewMenuFragment::class.java.name,
                    animate = true,
                )
            }
        }
    }
}
