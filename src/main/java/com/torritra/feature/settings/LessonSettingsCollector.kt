/*
 * Combines the lesson, font size, line spacing, underline and speed states through
 * lessonSettingsTransform and passes each combined value to the sink built for the view model.
 */
package com.torritra.feature.settings

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

class LessonSettingsCollector(private val viewModel: ReaderSettingsViewModel) {
    suspend fun run() {
        combine(
            viewModel.lessonState,
            viewModel.fontSizeState,
            viewModel.lineSpacingState,
            viewModel.underlineState,
            viewModel.speedState,
            lessonSettingsTransform(),
        ).collect { lessonSettingsSink(viewModel)(it) }
    }
}
