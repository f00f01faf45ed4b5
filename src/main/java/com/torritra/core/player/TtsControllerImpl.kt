package com.torritra.core.player

import android.net.Uri
import android.speech.tts.UtteranceProgressListener
import android.speech.tts.Voice
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.gms.internal.measurement.R1_2
import com.torritra.core.model.token.TextToSpeechTokenUtterance
import java.io.File
import java.util.Comparator
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.getAndUpdate
import tts.ImageState
import Z3.m_2

class TtsControllerImpl {

    /**
     * Only changes of the speaking flag act: entering speech clears pendingText, leaving it clears
     * lastSpokenText, so repeated equal values never wipe a text twice.
     */
    private suspend fun resetTextsOnChange(flow: Flow<Boolean>) {
        flow.distinctUntilChanged().collectLatest { isSpeaking ->
            if (isSpeaking) {
                this.pendingText = ""
            } else {
                this.lastSpokenText = ""
            }
        }
    }

    private suspend fun fetchBatch(
        language: String,
        tokenTexts: Set<String>,
    ) {
        // With no voice for the language nothing is fetched and no error is raised.
        val voice = this.ttsRepository.getVoice(language) ?: return

        // Failures in the utterance flow are printed and swallowed, so a failed batch ends quietly
        // instead of cancelling the caller.
        this.ttsRepository.fetchUtterances(
            language = language,
            tokenTexts = tokenTexts,
            voice = voice,
        ).catch { throwable ->
            throwable.printStackTrace()
        }.collect(BatchCollector())
    }

    private suspend fun handleFetchError(
        t: Throwable,
        text: String,
        lang: String,
        speed: Float,
        shouldEmitUiEvent: Boolean,
    ) {
        // On a failed fetch the text is spoken by the local engine, using the text itself as the
        // utterance id.
        this.localSpeak(
            utteranceId = text,
            lang = lang,
            speed = speed,
            shouldEmitUiEvent = shouldEmitUiEvent,
        )
        // The hint timer is cancelled after local speech starts, so it cannot fire on top of the
        // fallback.
        this._hintToSpeechTimerJob.cancelJob()
        t.printStackTrace()
    }

    private suspend fun startPlayback(
        speed: Float,
        mediaItem: MediaItem,
        mediaSource: MediaSource,
        text: String,
        shouldEmitUiEvent: Boolean,
    ) {
        // Speed is applied before either branch, so a replay of the same item also uses the new
        // speed; pitch stays at 1.0.
        exoPlayer.setPlaybackParameters(PlaybackParameters(speed, 1.0f))
        val isSameItem = exoPlayer.currentMediaItem == mediaItem

        // The same item is only reset and the state reports not speaking; a new item gets its
        // source set and playback started, and the state reports speaking.
        if (isSameItem && exoPlayer.u()) {
            exoPlayer.L()
            exoPlayer.t()
            exoPlayer.F()
            _uiStateFlow.getAndUpdate {
                ImageState(
                    currentText = text,
                    isSpeaking = false,
                    shouldEmitUiEvent = shouldEmitUiEvent,
                    false,
                )
            }
        } else {
            exoPlayer.L()
            exoPlayer.t()
            exoPlayer.H(mediaSource)
            exoPlayer.F()
            exoPlayer.I(true)
            _uiStateFlow.getAndUpdate {
                ImageState(
                    currentText = text,
                    isSpeaking = true,
                    shouldEmitUiEvent = shouldEmitUiEvent,
                    false,
                )
            }
        }
    }

    private suspend fun delayBeforeNextTick(tick: Int) {
        delay(100)
    }

    private suspend fun finishClip(
        clipId: String?,
        clipStartTime: Double,
        clipEndTime: Double?,
        endTime: Int,
        playbackSpeed: Float,
    ) {
        // Waits half a second before resetting progress to zero, then records the listen only when
        // a clip id exists.
        delay(500)
        progressChannel.C(0L)
        if (clipId != null) {
            trackSentenceListen(clipStartTime, clipEndTime, endTime, clipId, playbackSpeed, null)
        }
    }

    class VoiceComparator : Comparator<Voice> {
        override fun compare(o1: Voice, o2: Voice): Int = R1_2.c(o1.name, o2.name)
    }

    // Downloads each utterance's audio into the local tts folder unless it is already there.
    inner class BatchCollector : FlowCollector<List<TextToSpeechTokenUtterance>> {
        /**
         * A file already present under the tts folder is never requested again; the name is the
         * last "/" segment of the audio URL, so two URLs ending in the same segment share one
         * file.
         */
        override suspend fun emit(tokenTexts: List<TextToSpeechTokenUtterance>) {
            val dir = File(context.filesDir.toString() + "/tts/")
            tokenTexts.forEach { token ->
                val filename = token.audio.split("/").last()
                val file = File(dir.toString() + "/" + filename)
                if (!file.exists()) {
                    val request =
                        A9.d_2.b(Uri.parse(token.audio).toString(), dir.toString(), filename)
                    request.e = filename
                    Qb.a_2(request).c(m_2())
                }
            }
        }
    }

    inner class UtteranceListener(private val text: String, private val ttsDone: Boolean) :
        UtteranceProgressListener() {
        override fun onStart(utteranceId: String?) {
            _uiStateFlow.getAndUpdate {
                ImageState(
                    currentText = text,
                    isSpeaking = true,
                    shouldEmitUiEvent = ttsDone,
                    false,
                )
            }
        }

        override fun onDone(utteranceId: String?) {
            // Done and error both clear the speaking flag and publish a not-speaking state for the
            // same text, so the UI recovers from a failed utterance as from a finished one.
            isSpeaking = false
            _uiStateFlow.getAndUpdate {
                ImageState(
                    currentText = text,
                    isSpeaking = false,
                    shouldEmitUiEvent = ttsDone,
                    false,
                )
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onError(utteranceId: String?) {
            isSpeaking = false
            _uiStateFlow.getAndUpdate {
                ImageState(
                    currentText = text,
                    isSpeaking = false,
                    shouldEmitUiEvent = ttsDone,
                    false,
                )
            }
        }
    }
}
