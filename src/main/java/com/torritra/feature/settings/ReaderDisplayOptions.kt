package com.torritra.feature.settings

import com.torritra.core.font.ReaderFont
import com.torritra.core.model.settings.LessonHighlightStyle

/** The steps that the reader settings' sliders move through. */
object ReaderDisplayOptions {
    val fontSizes = listOf(14, 16, 18, 20, 22, 24, 26, 28, 32, 36)
    val lineSpacings = listOf(1.0, 1.2, 1.4, 1.6, 1.8, 2.0)
}

/** The name of the typeface that sets a lesson in this font. */
fun ReaderFont.typefaceName(): String = title

/** The name that the settings show for a highlight style. */
fun LessonHighlightStyle.labelRes(): Int = when (this) {
    LessonHighlightStyle.Default -> R.string.reader_highlight_default
    LessonHighlightStyle.ForegroundColor -> R.string.reader_highlight_foreground
    LessonHighlightStyle.Underlined -> R.string.reader_highlight_underlined
    LessonHighlightStyle.Off -> R.string.reader_highlight_off
}
