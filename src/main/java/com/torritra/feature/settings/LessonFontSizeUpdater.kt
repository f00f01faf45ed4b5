/*
 * Moves the lesson font size one entry along ReaderDisplayOptions.fontSizes from the view model's
 * current size, then stores it.
 */
package com.torritra.feature.settings

import kotlinx.coroutines.flow.first

class LessonFontSizeUpdater(
    private val viewModel: ReaderSettingsViewModel,
    private val fontSizeStep: Int,
) {
    suspend fun run() {
        val prefs = viewModel.preferences
        val fontSizes = ReaderDisplayOptions.fontSizes
        // A size missing from the list gives index -1, so a step up picks the first entry and a
        // step down keeps the stored size.
        val currentIndex = fontSizes.indexOf(viewModel.lessonFontSize.value)
        // Move one size up or down; at either end keep the stored size
        val newFontSize = when {
            fontSizeStep < 0 && currentIndex - 1 >= 0 -> fontSizes[currentIndex - 1]
            fontSizeStep > 0 && currentIndex + 1 < fontSizes.size -> fontSizes[currentIndex + 1]
            else -> prefs.lessonFontSizeFlow().first()
        }
        prefs.setLessonFontSize(newFontSize)
    }
}
