/*
 * Hides playback speed only while playback shows for a video-only lesson.
 */
package com.torritra.feature.reader

import com.torritra.core.model.lesson.Lesson

internal fun shouldHidePlaybackSpeed(showAudioPlayback: Boolean, lesson: Lesson): Boolean {
    return showAudioPlayback && lesson.audioUrl == null && lesson.videoUrl != null
}
