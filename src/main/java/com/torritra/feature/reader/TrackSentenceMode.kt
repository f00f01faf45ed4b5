/*
 * Logs an analytics event with the lesson ID when sentence mode turns on; off values send nothing.
 */
package com.torritra.feature.reader

import android.os.Bundle

internal suspend fun ReaderViewModel.trackSentenceMode(sentenceMode: Boolean) {
    if (sentenceMode) {
        val params =
            Bundle().apply {
                putString("Lesson ID", lessonId.toString())
            }

        firebaseAnalyticsService.trackEvent("Sentence mode opened", params)
    }
}
