/*
 * Reports a playlist change for the current lesson: with one or more playlists it sends id, title
 * and whether there are several; otherwise it sends id and title on another channel.
 */
package com.torritra.feature.reader.stats

import kotlinx.coroutines.withContext

internal suspend fun LessonCompleteViewModel.playlistUpdated() {
    if (this.playlistCount.value > 0) {
        // Nothing is sent without a current lesson.
        currentLesson.value?.let {
            withContext(dispatcher) {
                playlistUpdateEvents.trySend(
                    Triple(
                        it.id,
                        it.title ?: "",
                        playlistCount.value > 1
                    )
                )
            }
        }
    } else {
        currentLesson.value?.let {
            withContext(dispatcher) {
                playlistEvents.trySend(
                    Pair(
                        it.id,
                        it.title ?: ""
                    )
                )
            }
        }
    }
}
