package com.torritra.feature.settings

import com.torritra.core.model.settings.LessonHighlightStyle
import kotlinx.coroutines.flow.FlowCollector
import highlight.tooltipFor

suspend fun SettingsSelectionViewModel.lessonHighlightStyleItems(
    highlightStyle: LessonHighlightStyle,
    collector: FlowCollector<List<SettingsSelectionItem.Item>>
) {
    // One item per enum constant, in declaration order; the text is empty and the order field
    // carries the tooltip value from tooltipFor.
    val lessonHighlightStyles = LessonHighlightStyle.values()
    val items = mutableListOf<SettingsSelectionItem.Item>()

    lessonHighlightStyles.forEachIndexed { _, lessonHighlightStyle ->
        items += SettingsSelectionItem.Item(
            key = ViewKeys.LessonDarkHighlight,
            text = "",
            value = lessonHighlightStyle.name,
            isSelected = lessonHighlightStyle == highlightStyle,
            order = lessonHighlightStyle.tooltipFor()
        )
    }

    collector.emit(items)
}
