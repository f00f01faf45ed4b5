/*
 * Moves the lesson line spacing one entry along ReaderDisplayOptions.lineSpacings from the current
 * spacing, then stores it.
 */
package com.torritra.feature.settings

import kotlinx.coroutines.flow.first
import com.torritra.core.model.language.LanguageSupport

class LessonLineSpacingUpdater(
    private val viewModel: ReaderSettingsViewModel,
    private val lineSpacingStep: Int,
) {
    suspend fun run() {
        val prefs = viewModel.preferences
        val lineSpacings = ReaderDisplayOptions.lineSpacings
        val currentIndex = lineSpacings.indexOf(viewModel.lessonLineSpacing.value)
        val newLineSpacing = when {
            // If the lower entry is under the current language's minimum, it is raised to that
            // minimum. A zero step or the end of the list keeps the stored spacing.
            lineSpacingStep < 0 && currentIndex - 1 >= 0 ->
                maxOf(
                    LanguageSupport.minLineSpacing(viewModel.userSession.currentLanguage()),
                    lineSpacings[currentIndex - 1],
                )
            lineSpacingStep > 0 && currentIndex + 1 < lineSpacings.size ->
                lineSpacings[currentIndex + 1]
            else -> prefs.lessonLineSpacingFlow().first()
        }
        prefs.setLessonLineSpacing(newLineSpacing)
    }
}
