/*
 * Resolves the audio for a sentence by its index, so index 3 gives filesDir/tracks/3.mp3, and
 * plays it through playClippedSentence.
 */
package com.torritra.core.player

import android.net.Uri
import java.io.File

internal class SpeakSentenceAction(
    private val controller: TtsControllerImpl,
    private val index: Int,
    private val duration: Double,
    private val endTime: Double?,
    private val speed: Float,
    private val text: String,
    private val language: String?,
) {
    suspend operator fun invoke() {
        val audioFile =
            Uri.parse(File(controller.context.filesDir.toString() + "/tracks/").toString() + "/$index" + ".mp3")
        // The duration argument is passed as the clip start and endTime as its end.
        controller.playClippedSentence(
            uri = audioFile,
            start = duration,
            end = endTime,
            index = index,
            speed = speed,
            text = text,
            language = language,
        )
    }
}
