/*
 * Chooses how to speak a text for a voice key. The repository path is used when the boolean
 * app-voice preference is set, or when no Android voice is found either by the stored name or as
 * the engine default. On that path a cached audio file under filesDir/tts is played directly; if
 * there is none, a timer is started and the utterance is fetched. In every other case the text is
 * spoken through localSpeak.
 */
package com.torritra.core.player

import android.net.Uri
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

internal class SpeakAction(
    private val controller: TtsControllerImpl,
    private val voiceKey: String,
    private val text: String,
    private val speed: Float,
    private val autoPlay: Boolean,
    private val tapToPlay: Boolean,
) {
    suspend operator fun invoke() {
        val selectedVoice = controller.preferenceStore.localTtsVoices().first()[voiceKey]
        val androidVoice =
            controller.findVoice(selectedVoice?.name.orEmpty()) ?: controller.tts?.defaultVoice
        val selectedLanguageCode = controller.preferenceStore.appTtsVoiceEnabled().first()

        if (selectedLanguageCode || androidVoice == null) {
            // A tap while speech is running stops it instead of starting a new one
            if (controller.isSpeaking && tapToPlay) {
                controller.tts?.stop()
                controller.isSpeaking = false
                return
            }
            val ttsVoice = controller.ttsRepository.getVoice(voiceKey) ?: return
            val ttsUtterance = controller.ttsRepository.getUtterance(voiceKey, text, ttsVoice)
            // The cached file is looked up by the last path segment of the utterance's audio path,
            // so a/b/x.mp3 maps to tts/x.mp3.
            val fileName = ttsUtterance?.audio?.split("/")?.last()
            val file = File(controller.context.filesDir.toString() + "/tts/")
            val audioFile = File("$file/$fileName")
            if (ttsUtterance != null && audioFile.exists()) {
                // Skips a repeat of the pending text unless the request came from a tap, and never
                // starts while speech is running.
                if ((text == controller.pendingText && !tapToPlay) || controller.isSpeaking) return
                controller.lastSpokenText = text
                controller.play(Uri.parse(audioFile.toString()), autoPlay, speed, text)
            } else {
                controller.startTimer(voiceKey, text, autoPlay)
                if (autoPlay) {
                    controller.uiStateFlow.update { ImageState(text, false, autoPlay, true) }
                }
                controller.fetchUtterance(voiceKey, text, ttsVoice, speed, autoPlay)
            }
        } else {
            controller.localSpeak(voiceKey, text, speed, autoPlay)
        }
    }
}
