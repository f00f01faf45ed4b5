package com.torritra.feature.playlist

import com.torritra.core.player.PlayerContentItem
import com.torritra.core.player.PlayerType
import model.LessonProgressDto

fun showPlayerBody(
    tracks: List<PlayerContentItem>,
    loading: Boolean,
    current: Triple<PlayerContentItem?, Int, Long>,
    offlineTracks: List<LessonProgressDto?>,
): Boolean {
    // Only the first element of the triple is read here.
    val currentItem = current.first
    var isCurrentDownloaded = false
    val filteredTracks =
        tracks.filter {
            if (it.type == PlayerType.Lesson) {
                val isTrackDownloaded =
                    offlineTracks.firstOrNull { track ->
                        track != null && track.lessonId == it.id
                    }
                if (currentItem?.id == it.id) {
                    // Set as a side effect of filtering, so it stays false when the current item
                    // is not in tracks.
                    isCurrentDownloaded = isTrackDownloaded?.isDownloaded ?: false
                }
                return@filter it.title.isNotBlank() || isTrackDownloaded?.isDownloaded ?: false
            }
            return@filter true
        }
    val isDownloadedOrTrack =
        if (currentItem?.type == PlayerType.Lesson) {
            (currentItem != null && currentItem.title.isNotBlank()) || isCurrentDownloaded
        } else {
            true
        }
    // All three must hold: at least one playable track, not loading, and a playable current item.
    return filteredTracks.isNotEmpty() && !loading && isDownloadedOrTrack
}
