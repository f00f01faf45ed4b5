/*
 * Builds one font row per reader font available for the current learning language, selecting the
 * font stored for that language in lessonFonts.
 */
package com.torritra.feature.settings

import com.torritra.core.font.ReaderFont
import com.torritra.feature.settings.typefaceName as fontType

suspend fun SettingsSelectionViewModel.fontItems(
    lessonFonts: Map<String, ReaderFont>,
    lessonFont: Pair<ReaderFont, Number>?
): List<SettingsSelectionItem.Font> {
    return ReaderFont.forLanguage(bindings.currentLanguage()).map { item ->
        SettingsSelectionItem.Font(
            key = ViewKeys.LessonFont,
            label = item.title,
            type = item.fontType(),
            isSelected = lessonFonts[bindings.currentLanguage()] == item,
            value = when {
                // The stored number goes on the matching font only when non-negative, truncated by
                // toInt; for example (item, 14.7) gives 14, while (item, -1) or a null pair gives
                // 0.
                lessonFont?.first == item && lessonFont.second.toInt() >= 0 -> {
                    lessonFont.second.toInt()
                }

                else -> {
                    0
                }
            }
        )
    }
}
