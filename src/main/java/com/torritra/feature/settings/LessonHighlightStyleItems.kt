package com.torritra.feature.settings

import appearance.highlightStyleLabel
import com.torritra.core.model.settings.LessonHighlightStyle
import kotlinx.coroutines.flow.FlowCollector

/**
 * Every style row uses the ViewKeys.LessonLightHighlight key. Exactly one row is selected, because
 * selectedStyle is always a non-null entry.
 */
suspend fun FlowCollector<List<SettingsSelectionItem>>.lessonHighlightStyleItems(
    selectedStyle: LessonHighlightStyle,
) {
    emit(
        value =
            LessonHighlightStyle.entries.map { item ->
                SettingsSelectionItem.Item(
                    key = ViewKeys.LessonLightHighlight,
                    label = "",
                    type = item.name,
                    isSelected = selectedStyle == item,
                    value = item.highlightStyleLabel(),
                )
            },
    )
}
