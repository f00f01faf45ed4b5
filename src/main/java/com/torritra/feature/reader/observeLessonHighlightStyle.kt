/*
 * Passes each lesson highlight style from the page view model back to updateLessonHighlightStyle,
 * but only while the app theme is Dark.
 */
package com.torritra.feature.reader

import com.torritra.core.model.settings.LessonHighlightStyle
import com.torritra.core.model.settings.Theme
import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.ui.appTheme

internal suspend fun ReaderPageFragment.observeLessonHighlightStyle() {
    pageViewModel().lessonHighlightStyle.collectLatest { lessonHighlightStyle: LessonHighlightStyle ->
        when (requireContext().appTheme()) {
            Theme.Dark ->
                pageViewModel().updateLessonHighlightStyle(lessonHighlightStyle)

            else -> {
                // The highlight style is only applied in the dark theme
            }
        }
    }
}
