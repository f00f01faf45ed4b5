/*
 * Lists the lesson highlight style choices as plain constants without values.
 */
package com.torritra.core.model.settings

enum class LessonHighlightStyle {
    Default,
    ForegroundColor,
    Underlined,
    Off,
}
