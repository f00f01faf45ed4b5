/*
 * Private suspend function that takes a settings map, font size, line spacing and two lesson
 * highlight styles.
 */
package com.torritra.feature.settings

import com.torritra.core.model.settings.LessonHighlightStyle

private suspend fun lessonHighlightCombine(
    settings: Map<*, *>,
    fontSize: Int,
    lineSpacing: Double,
    highlightStatus: LessonHighlightStyle,
    highlightSentence: LessonHighlightStyle
) {
}
