/*
 * Audio is hidden by the flag, or when a lesson without an audio URL has video or audio known
 * unavailable.
 */
package com.torritra.feature.reader

import com.torritra.feature.reader.AudioProgress
import com.torritra.core.model.lesson.Lesson

internal fun shouldHideAudio(
    audioHidden: Boolean,
    lesson: Lesson,
    audioAvailable: Boolean?,
    audioProgress: AudioProgress?
): Boolean {
    // A null audioAvailable never hides audio by itself; only an explicit false does.
    return audioHidden ||
        (lesson.audioUrl == null && lesson.videoUrl != null) ||
        (lesson.audioUrl == null && audioAvailable == false)
}
