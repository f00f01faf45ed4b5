package com.torritra.feature.reader

/** One page of the reader: a sentence of the lesson. */
data class LessonPage(
    val content: PhraseData,
    val title: String,
    val lessonId: Int,
)
