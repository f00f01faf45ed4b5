package com.torritra.feature.settings

import com.torritra.core.model.settings.LessonHighlightStyle
import kotlinx.coroutines.flow.FlowCollector

/**
 * Every style row uses the key that the screen opened (ViewKeys.LessonLightHighlight or
 * ViewKeys.LessonDarkHighlight). Exactly one row is selected, because
 * highlightStyle is always a non-null entry.
 */
suspend fun SettingsSelectionViewModel.lessonHighlightStyleItems(
    highlightStyle: LessonHighlightStyle,
    collector: FlowCollector<List<SettingsSelectionItem.Item>>
) {
    // One item per enum constant, in declaration order; the text is empty and the label is
    // the resource from labelRes.
    val lessonHighlightStyles = LessonHighlightStyle.values()
    val items = mutableListOf<SettingsSelectionItem.Item>()

    lessonHighlightStyles.forEachIndexed { _, lessonHighlightStyle ->
        items += SettingsSelectionItem.Item(
            key = selectedViewKey!!,
            text = "",
            value = lessonHighlightStyle.name,
            isSelected = lessonHighlightStyle == highlightStyle,
            textRes = lessonHighlightStyle.labelRes()
        )
    }

    collector.emit(items)
}
