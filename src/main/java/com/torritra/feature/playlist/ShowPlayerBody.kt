/*
 * Decides whether the player shows: it needs a visible track, no loading, and a current lesson
 * that has a title or is downloaded.
 */
package com.torritra.feature.playlist

import com.torritra.core.player.PlayerContentItem
import com.torritra.core.player.PlayerType
import dto.LessonProgressDto

fun showPlayerBody(
    tracks: List<PlayerContentItem>,
    loading: Boolean,
    current: Triple<PlayerContentItem?, Int, Long>,
    offlineTracks: List<LessonProgressDto?>,
): Boolean {
    val currentItem = current.first
    var isCurrentDownloaded = false
    // Lesson tracks pass only with a title or a downloaded offline entry, and other types always
    // pass. Filtering also sets isCurrentDownloaded, so it must run before the check below.
    val filteredTracks =
        tracks.filter {
            if (it.inPlaylistType == PlayerType.Lesson) {
                val isTrackDownloaded =
                    offlineTracks.firstOrNull { track ->
                        track != null && track.lessonId == it.lessonId
                    }
                if (currentItem?.lessonId == it.lessonId) {
                    isCurrentDownloaded = isTrackDownloaded?.isDownloaded ?: false
                }
                return@filter it.lessonTitle.isNotBlank() || isTrackDownloaded?.isDownloaded ?: false
            }
            return@filter true
        }
    // For example, a null or non-Lesson current item gives true, while a Lesson with a blank title
    // and no download gives false.
    val isDownloadedOrTrack =
        if (currentItem?.inPlaylistType == PlayerType.Lesson) {
            (currentItem != null && currentItem.lessonTitle.isNotBlank()) || isCurrentDownloaded
        } else {
            true
        }
    return filteredTracks.isNotEmpty() && !loading && isDownloadedOrTrack
}
