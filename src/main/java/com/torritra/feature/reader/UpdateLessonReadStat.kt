/*
 * Credits part of a lesson as read when a page is left. The page's share of all lesson words is
 * saved as read times at nine decimals and sent to analytics at three, but only if the pace since
 * pageStartTime looks plausible.
 */
package com.torritra.feature.reader

import com.torritra.core.analytics.data.modules.LessonEngagedDataType
import numbers.roundTo
import com.torritra.core.common.util.DateUtils
import java.util.concurrent.TimeUnit

/**
 * Updates the read status of a lesson.
 * @param lessonIndex The index of the lesson to update.
 */
internal suspend fun ReaderViewModel.updateLessonReadStat(lessonIndex: Int) {
    val data = phrases.value
    val word = data.getOrNull(lessonIndex)
    if (lessonIndex >= 0 && word != null) {
        val wordCount = word.words.size
        val timeTaken = TimeUnit.MILLISECONDS.toSeconds(DateUtils.currentTimeMillis() - (pageStartTime ?: 0L))
        if (wordCount > 0 && totalWordCount() > 0 && timeTaken > 0) {
            val percentage = wordCount / totalWordCount().toDouble()
            val reading = wordCount.toDouble() / timeTaken * 60.0
            // Example: 50 words in 20 seconds is 150 words per minute, so the page passes, and
            // with 500 total words it counts as 0.1 of a read.
            if (reading <= 350 && !percentage.isNaN() && !percentage.isInfinite() && percentage <= 1.0) {
                val percent = percentage.roundTo(9)
                trackLessonEngaged(LessonEngagedDataType.TimesRead, percent.roundTo(3))
                lessonRepository.updateLessonReadStats(
                    userRepository.activeLanguage(),
                    lessonId(),
                    readTimes = percent
                )
            }
        }
    }
}
