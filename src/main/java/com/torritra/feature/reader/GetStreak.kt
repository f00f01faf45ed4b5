/*
 * Mirrors the profile language's study stats into studyStats; null emissions are skipped, so the
 * previous value stays.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReaderViewModel.getStreak() {
    val languageCode = profileStore.languageCode()
    statsRepository.observeStudyStats(languageCode).collectLatest {
        if (it != null) {
            studyStats.value = it
        }
    }
}
