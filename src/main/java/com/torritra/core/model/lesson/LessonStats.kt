package com.torritra.core.model.lesson

/** The counts of a lesson's words: its cards still to learn, its words still new and the words that it brought as known. */
data class LessonStats(val unknownCardsCount: Double, val unknownWordsCount: Double, val newWordsCount: Double)
