/*
 * Shows or hides the lesson menu container to match each value of lessonMenuVisible.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.ui.ViewUtils

internal suspend fun ReaderFragment.observeLessonMenuVisibility() {
    viewModel.lessonMenuVisible.collectLatest {
        if (it) {
            ViewUtils.show(viewLessonMenuBinding.container)
        } else {
            ViewUtils.hide(viewLessonMenuBinding.container)
        }
    }
}
