package com.torritra.feature.reader

import com.torritra.core.datastore.PreferenceStoreImpl
import com.torritra.core.font.ReaderFont

/** One page of the reader: a sentence of the lesson, with the font and spacing that it shows in. */
data class LessonPage(
    val content: PhraseData,
    val title: String,
    val lessonId: Int,
    val tappable: Boolean = true,
    val fontFamily: String = ReaderFont.Rubik.title,
    val textSize: Int = PreferenceStoreImpl.DEFAULT_LESSON_FONT_SIZE,
    val lineSpacing: Double = PreferenceStoreImpl.DEFAULT_LESSON_LINE_SPACING,
    val showNotes: Boolean = true,
    /** The lesson's last page, below which the next lesson is offered. */
    val isLast: Boolean = false,
    val description: String = "",
    val imageUrl: String? = null,
    /** The lesson's title and image above the text. */
    val showHeader: Boolean = false,
)
