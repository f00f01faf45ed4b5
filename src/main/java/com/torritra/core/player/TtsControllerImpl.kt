/*
 * Plays lesson text aloud through three engines: the device TextToSpeech engine, server audio
 * files played by ExoPlayer, and lesson audio played by a MediaPlayer between two timestamps. All
 * three write one ImageState flow. fetchUtterance plays each uri the fetch emits and cancels the
 * hint timer. A failed fetch cancels that timer and speaks the text with the device engine
 * instead. lastSpokenText and pendingText follow the isSpeaking flag, so a repeat request for text
 * already being spoken is ignored. Clipped sentences are paced by a flow that waits 100 ms per
 * tick, and finishClip resets progress to 0 and records the share of the track heard.
 */
package com.torritra.core.player

import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.speech.tts.Voice
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.FileDataSource
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.model.token.LocalTextToSpeechVoice
import com.torritra.core.model.token.TextToSpeechAppVoice
import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.download.downloader.DownloaderConfig
import com.torritra.R
import java.io.File
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The app's [AudioPlayer]: the device's text to speech, the server's voices, and lesson audio played with ExoPlayer. */
class TtsControllerImpl(
    internal val context: Context,
    private val coroutineScope: CoroutineScope,
    internal val playbackDispatcher: CoroutineDispatcher,
    private val ioDispatcher: CoroutineDispatcher,
    internal val ttsRepository: TtsRepository,
    internal val lessonRepository: LessonRepository,
    internal val preferenceStore: PreferenceStore,
    private val profileStore: ProfileStore,
): AudioPlayer, TextToSpeech.OnInitListener {

    /**
     * One ExoPlayer serves both server utterances and clipped lesson sentences; the listener added
     * in init mirrors its isPlaying changes into uiStateFlow.
     */
    internal val exoPlayer = ExoPlayer.Builder(context).build()
    internal val scope: CoroutineScope get() = coroutineScope

    /**
     * The one UI state that every engine writes: the ExoPlayer listener, the utterance listener,
     * playSentence and pause all replace or copy it, so the last writer wins whichever engine it
     * came from.
     */
    internal val uiStateFlow = MutableStateFlow(ImageState("", false, false, false))
    override val uiState: StateFlow<ImageState> = uiStateFlow.asStateFlow()

    /**
     * Conflated, so a slow collector sees only the newest position; trySend never suspends here,
     * which lets finishClip reset progress to 0 without waiting.
     */
    internal val progressChannel = Channel<Long>(Channel.CONFLATED)
    override val progress: Flow<Long> = progressChannel.receiveAsFlow()

    private var timerJob: Job? = null
    internal var playbackJob: Job? = null

    init {
        exoPlayer.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                uiStateFlow.update { it.copy(isSpeaking = isPlaying) }
            }
        })
        // Speed and pitch start at 1.0; each startPlayback replaces the speed with the requested
        // one.
        exoPlayer.playbackParameters = PlaybackParameters(1.0f, 1.0f)
    }

    override suspend fun getLocalVoices(language: String): List<LocalTextToSpeechVoice> {
        return try {
            // A voice matches by its two-letter language or by the first two letters of its
            // three-letter code, e.g. an "eng" locale matches "en"; sorting by name before
            // numbering keeps each voice's number stable while the voice set stays the same.
            tts?.voices?.filter { it.locale.language == language || it.locale.isO3Language.substring(0, 2) == language }
                ?.sortedWith(VoiceComparator())
                ?.mapIndexed { index, voice -> LocalTextToSpeechVoice(voice.name, voice.toDisplayName(context, language, index + 1)) }
                ?: listOf()
        } catch (e: Exception) {
            // A locale without a three-letter code throws here, and any such error gives an empty
            // list instead of reaching the caller.
            e.printStackTrace()
            listOf()
        }
    }

    /**
     * Only ExoPlayer's speed changes; device speech and MediaPlayer sentences take their speed per
     * call, and startPlayback sets the speed again on each play.
     */
    override suspend fun setPlaybackRate(speed: Float) = withContext(playbackDispatcher) {
        exoPlayer.setPlaybackSpeed(speed)
    }

    override fun updateVoices(language: String) {
        // Fire and forget: any failure of the voice refresh is dropped, so the caller gets no
        // signal of it.
        coroutineScope.launch {
            try {
                ttsRepository.updateVoices(language)
            } catch(e: Exception) {
            }

        }
    }

    /**
     * Halts ExoPlayer and the playback job but leaves device speech and the MediaPlayer running;
     * prepare after stop moves the player back out of idle with its current item kept.
     */
    override fun stop() {
        playbackJob?.cancel()
        exoPlayer.pause()
        exoPlayer.stop()
        exoPlayer.prepare()
        uiStateFlow.update { it.copy(isBuffering = false) }
    }

    override fun fetchBatch(language: String, text: Set<String>) {
        coroutineScope.launch {
            // Sentences are prefetched one after another in the set's order; a failing one is
            // logged and the loop goes on, while cancellation is rethrown so cancelling the scope
            // ends the batch.
            text.forEach { sentence ->
                try {
                    ttsRepository.prefetchUtterance(language, sentence)
                } catch (e: Exception) {
                    if (e is CancellationException) { throw e }
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Declared after the first init block, so it is built after ExoPlayer's listener is installed;
     * this controller is its init listener.
     */
    internal val tts: TextToSpeech? = TextToSpeech(context, this)
    /**
     * Text of the utterance now being spoken: set in onStart, cleared when it ends or when
     * isSpeaking turns false; localSpeak won't speak text equal to it.
     */
    internal var lastSpokenText = ""
    /**
     * Text handed to the engine but not yet reported as speaking; cleared once isSpeaking turns
     * true.
     */
    internal var pendingText = ""
    internal var isSpeaking = false

    init {
        DownloaderConfig.instance.apply {
            readTimeout = 30_000
            connectTimeout = 30_000
        }
        coroutineScope.launch {
            // Runs for the scope's life: each time the setting turns off, device speech stops,
            // while ExoPlayer and MediaPlayer playback go on.
            preferenceStore.isTtsEnabled().collect { isEnabled ->
                if (!isEnabled) {
                    tts?.stop()
                }
            }
        }
        coroutineScope.launch { resetTextsOnChange(uiStateFlow.map { it.isSpeaking }) }
    }

    private suspend fun resetTextsOnChange(flow: Flow<Boolean>) {
        // distinctUntilChanged reacts only to edges: false to true clears pendingText, and true to
        // false clears lastSpokenText, so after speech ends the same text can be spoken again.
        flow.distinctUntilChanged().collectLatest { isSpeaking ->
            if (isSpeaking) {
                this.pendingText = ""
            } else {
                this.lastSpokenText = ""
            }
        }
    }

    /**
     * Exact-name search; no engine, no match or a throwing voice query all give null, and
     * localSpeak then uses the default voice.
     */
    fun findVoice(name: String): Voice? {
        try {
            tts?.voices?.forEach {
                if (it.name == name) return it
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }

    /**
     * A call that doesn't come from a list is the user's tap: a tap while speech runs stops it
     * (SpeakAction).
     */
    override fun speak(
        language: String,
        text: String,
        isVoiceConsistent: Boolean,
        playbackSpeed: Float,
        isPlayFromList: Boolean,
    ) {
        coroutineScope.launch {
            SpeakAction(this@TtsControllerImpl, language, text, playbackSpeed, isPlayFromList, !isPlayFromList)()
        }
    }

    /**
     * Plays every uri the fetch flow emits; catch covers only errors from the fetch upstream,
     * while play catches and logs its own failures.
     */
    internal suspend fun fetchUtterance(
        language: String,
        text: String,
        voice: TextToSpeechAppVoice,
        playbackSpeed: Float,
        isPlayFromList: Boolean
    ) {
        ttsRepository.fetchUtterance(language, text, voice)
            .catch {
                handleFetchError(it, text, language, playbackSpeed, isPlayFromList)
            }
            .collect { uri ->
                // The server's audio has come: the timer's device voice isn't needed.
                timerJob?.cancel()
                play(uri, isPlayFromList, playbackSpeed, text)
            }
    }

    private suspend fun handleFetchError(
        t: Throwable,
        text: String,
        lang: String,
        speed: Float,
        shouldEmitUiEvent: Boolean,
    ) {
        // The hint timer is cancelled before local speech starts, so it cannot fire on top of the
        // fallback.
        this.timerJob?.cancel()
        // On a failed fetch the text is spoken by the local engine.
        this.localSpeak(
            language = lang,
            text = text,
            playbackSpeed = speed,
            isPlayFromList = shouldEmitUiEvent,
        )
        t.printStackTrace()
    }

    internal suspend fun play(
        uri: Uri,
        isPlayFromList: Boolean,
        playbackSpeed: Float,
        text: String
    ) {
        val dataSpec = DataSpec(uri)
        val fileDataSource = FileDataSource()
        try {
            // Opening and closing the file first checks that it can be read; an unreadable uri
            // throws here, is logged, and nothing plays.
            fileDataSource.open(dataSpec)
            fileDataSource.close()
            // The factory hands out this same closed source each time, and ExoPlayer opens it
            // again when it loads the media.
            val dataSourceFactory = DataSource.Factory { fileDataSource }
            val mediaItem = MediaItem.fromUri(uri)
            // MP3 extractor flags
            val extractorsFactory = DefaultExtractorsFactory().setMp3ExtractorFlags(4)
            val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(mediaItem)
            // Source setup happens on the caller's dispatcher, player calls on playbackDispatcher.
            withContext(playbackDispatcher) {
                startPlayback(playbackSpeed, mediaItem, mediaSource, text, isPlayFromList)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal suspend fun playClippedSentence(
        uri: Uri,
        start: Double,
        end: Double?,
        index: Int,
        speed: Float,
        text: String,
        language: String?,
    ) {
        val dataSpec = DataSpec(uri)
        val fileDataSource = FileDataSource()
        try {
            fileDataSource.open(dataSpec)
            fileDataSource.close()
            val dataSourceFactory = DataSource.Factory { fileDataSource }
            val mediaItem = MediaItem.fromUri(uri)
            // MP3 extractor flags
            val extractorsFactory = DefaultExtractorsFactory().setMp3ExtractorFlags(4)
            val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(mediaItem)
            // Without an end time the clip runs to the end of the source
            val endPositionUs = if (end != null) (end * 1000000).toLong() else Long.MIN_VALUE
            // endPositionUs is end in microseconds, e.g. 2.5 gives 2,500,000; start is passed on
            // unchanged.
            withContext(playbackDispatcher) {
                PlayClippedSentenceAction(this@TtsControllerImpl, mediaSource, start, endPositionUs, speed, mediaItem, end, text, language, index)()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal suspend fun startTimer(
        language: String,
        text: String,
        isPlayFromList: Boolean
    ) {
        val isTtsEnabled = preferenceStore.isTtsEnabled().first()
        // The setting is read once per call, and the previous timer is cancelled even when speech
        // is off, so no timer is left running then.
        timerJob?.cancel()
        if (isTtsEnabled) {
            timerJob = coroutineScope.launch {
                // The timer's steps (StartTimer.kt), named so that they, not this member, are called.
                startTimer(newText = text, newLanguage = language, autoPlay = isPlayFromList)
            }
        }
    }

    suspend fun localSpeak(
        language: String,
        text: String,
        playbackSpeed: Float,
        isPlayFromList: Boolean
    ) {
        val isTtsEnabled = preferenceStore.isTtsEnabled().first()
        // Voice choices are a map keyed by language; a language with no choice ends with the
        // engine's default voice.
        val selectedVoice = preferenceStore.localTtsVoices().first()[language]
        val voice = findVoice(selectedVoice?.name ?: "")
        // Skips when speech is off or when this text is the one being spoken, e.g. a second tap on
        // a sentence while it plays does nothing; the text becomes speakable again once onDone,
        // onError or the isSpeaking edge clears lastSpokenText.
        if (isTtsEnabled && lastSpokenText != text) {
            isSpeaking = true
            val utteranceId = text
            pendingText = text
            try {
                tts?.let {
                    it.setLanguage(Locale(language))
                    it.setVoice(voice ?: it.defaultVoice)
                    it.setSpeechRate(playbackSpeed)
                    // QUEUE_FLUSH drops any utterance still queued. The text doubles as the
                    // utterance id.
                    // Each call installs a fresh listener bound to this text and list flag.
                    // Callbacks therefore report the latest request.
                    it.setOnUtteranceProgressListener(
                        TtsControllerImplListener(this, text, isPlayFromList)
                    )
                    it.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId)
                }
            } catch(e: Exception) {
                // Any error from the engine calls resets the flag and publishes a not-speaking
                // state, so the UI is not left showing speech.
                isSpeaking = false
                uiStateFlow.update { ImageState(text, false, isPlayFromList, false) }
            }
        }
    }

    override fun trackSentenceListen(
        start: Double,
        end: Double?,
        lessonId: Int,
        language: String,
        playbackSpeed: Float,
        duration: Long?
    ) {
        try {
            val diff = end?.minus(start) ?: 0.0
            // A given duration wins; otherwise the length comes from the lesson's mp3 under
            // filesDir/tracks, and a missing duration tag counts as 0.
            val trackDuration = duration ?: kotlin.run {
                val mediaMetadataRetriever = MediaMetadataRetriever()
                try {
                    mediaMetadataRetriever.setDataSource(
                        "${File("${context.filesDir}/tracks/")}/$lessonId.mp3"
                    )
                    mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
                } finally {
                    // Frees the retriever even when setDataSource throws for a missing file; that
                    // error then reaches the outer catch and nothing is recorded.
                    mediaMetadataRetriever.release()
                }
            }
            // The divisor is the track length in whole seconds, by integer division of
            // milliseconds. E.g. start 2.0, end 5.0, speed 1.0 and a 60,000 ms track give 3.0 *
            // 1.0 / 60 = 0.05. A track under 1000 ms gives a zero divisor and an infinite or NaN
            // ratio, which passes the check below untouched and is still sent.
            var ratio = (diff * 10) / 10 * playbackSpeed / (trackDuration / 1000)
            if (!ratio.isNaN() && !ratio.isInfinite()) {
                if (ratio <= 1.0) {
                    ratio = ratio * 100.0 / 100.0
                }
            }
            // The ratio goes on as a DoubleRef on ioDispatcher; errors inside this launch are not
            // caught by the surrounding try.
            coroutineScope.launch(ioDispatcher) {
                trackSentenceListen(language, lessonId, Ref.DoubleRef().also { it.element = ratio })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /*
     * TextToSpeech.OnInitListener
     */
    override fun onInit(status: Int) {}

    override fun speakSentence(
        lessonId: Int,
        start: Double,
        end: Double?,
        playbackSpeed: Float,
        language: String?,
        text: String
    ) {
        coroutineScope.launch {
            SpeakSentenceAction(this@TtsControllerImpl, lessonId, start, end, playbackSpeed, text, language)()
        }
    }

    private suspend fun startPlayback(
        speed: Float,
        mediaItem: MediaItem,
        mediaSource: MediaSource,
        text: String,
        shouldEmitUiEvent: Boolean,
    ) {
        exoPlayer.setPlaybackParameters(PlaybackParameters(speed, 1.0f))
        val isSameItem = exoPlayer.currentMediaItem == mediaItem

        // An item built from the same uri counts as the current one, so a repeat request for the
        // utterance now playing stops it instead of restarting it.
        if (isSameItem && exoPlayer.isPlaying) {
            exoPlayer.pause()
            exoPlayer.stop()
            exoPlayer.prepare()
            uiStateFlow.getAndUpdate {
                ImageState(
                    currentText = text,
                    isSpeaking = false,
                    shouldEmitUiEvent = shouldEmitUiEvent,
                    false,
                )
            }
        } else {
            // Any other item replaces the current source and starts once it is ready; isSpeaking
            // is set true now, before the player reports playing.
            exoPlayer.pause()
            exoPlayer.stop()
            exoPlayer.setMediaSource(mediaSource)
            exoPlayer.prepare()
            exoPlayer.playWhenReady = true
            uiStateFlow.getAndUpdate {
                ImageState(
                    currentText = text,
                    isSpeaking = true,
                    shouldEmitUiEvent = shouldEmitUiEvent,
                    false,
                )
            }
        }
    }

    /**
     * Arguments go on by position: clipId becomes the language and endTime the lesson id, and the
     * null duration makes the track length come from its file; a null clipId records nothing.
     */
    internal suspend fun finishClip(
        clipId: String?,
        clipStartTime: Double,
        clipEndTime: Double?,
        endTime: Int,
        playbackSpeed: Float,
    ) {
        delay(500)
        progressChannel.trySend(0L)
        if (clipId != null) {
            trackSentenceListen(clipStartTime, clipEndTime, endTime, clipId, playbackSpeed, null)
        }
    }

    /**
     * Orders voices by name alone, which getLocalVoices uses to number them.
     */
    class VoiceComparator : Comparator<Voice> {
        override fun compare(o1: Voice, o2: Voice): Int = o1.name.compareTo(o2.name)
    }

    /**
     * The MediaPlayer for playSentence, separate from ExoPlayer; pause and release act only on it.
     */
    private var player: MediaPlayer? = null
    /**
     * Playback position in ms while playSentence polls; pause and release reset it to 0.
     */
    private val timestamps = MutableStateFlow(0L)

    override fun timestamps(): Flow<Long> = timestamps

    override suspend fun playSentence(
        lessonId: Int,
        start: Double,
        end: Double,
        speed: Float,
        lessonTitle: String?,
        sentenceTitle: String,
    ) {
        // With no audio url for the lesson in the active language, the call ends before the
        // current player is touched.
        val url = lessonRepository.getLessonAudio(lessonId, profileStore.activeLanguage()).data ?: return
        // The previous player is freed and nulled first, which also ends its polling loop through
        // the identity check below.
        release()
        // Setting the data source and prepare block, so they run on Dispatchers.IO.
        val player = withContext(Dispatchers.IO) {
            MediaPlayer().apply {
                setDataSource(url)
                prepare()
            }
        }
        this.player = player
        player.playbackParams = player.playbackParams.setSpeed(speed)
        // Seconds to ms, e.g. start 1.5 seeks to 1500.
        player.seekTo((start * 1000).toInt())
        player.start()
        uiStateFlow.update { ImageState(sentenceTitle, true, false, false) }
        // Polls every 100 ms; e.g. end 4.0 stops once the position reaches 4000 ms. The loop also
        // ends when playback stops or another call has replaced or released this player.
        while (this.player === player && player.isPlaying && player.currentPosition < end * 1000) {
            timestamps.value = player.currentPosition.toLong()
            delay(100)
        }
        // Only the player still current is paused, so a newer sentence that took over keeps
        // playing.
        if (this.player === player) pause()
    }

    override fun pause() {
        // Pauses only a playing MediaPlayer, but always zeroes timestamps and marks the state not
        // speaking, which also clears lastSpokenText through the isSpeaking edge.
        player?.takeIf { it.isPlaying }?.pause()
        timestamps.value = 0L
        uiStateFlow.update { it.copy(isSpeaking = false) }
    }

    override fun release() {
        player?.release()
        player = null
        timestamps.value = 0L
    }

    /**
     * Bound to one text and list flag; utteranceId is ignored, so the state it publishes always
     * names this listener's text.
     */
    private class TtsControllerImplListener(
        private val controller: TtsControllerImpl,
        private val text: String,
        private val isPlayFromList: Boolean
    ) : UtteranceProgressListener() {

        /**
         * Marks the text as being spoken, which makes localSpeak ignore a repeat of it.
         */
        override fun onStart(utteranceId: String?) {
            controller.lastSpokenText = text
            controller.uiStateFlow.update { ImageState(text, true, isPlayFromList, false) }
        }

        /**
         * An end and an error both clear the flags and publish a not-speaking state for this text.
         */
        override fun onDone(utteranceId: String?) {
            controller.isSpeaking = false
            controller.lastSpokenText = ""
            controller.uiStateFlow.update { ImageState(text, false, isPlayFromList, false) }
        }

        override fun onError(utteranceId: String?) {
            controller.isSpeaking = false
            controller.lastSpokenText = ""
            controller.uiStateFlow.update { ImageState(text, false, isPlayFromList, false) }
        }
    }
}

/** A device voice's name in the voice list: the language's name and the voice's number. */
internal fun Voice.toDisplayName(context: Context, language: String, number: Int): String =
    context.getString(R.string.tts_local_voice, Locale(language).displayLanguage, number)

/**
 * Waits 100 ms whatever the tick's value.
 */
private suspend fun delayBeforeNextTick(tick: Int) {
    delay(100)
}

/** A clipped sentence's ticks ([PlayClippedSentenceAction]), one each 100 ms. */
internal fun Flow<Int>.playClippedSentenceFlow(): Flow<Int> = onEach { delayBeforeNextTick(it) }

/** A clipped sentence has played (or was stopped): its progress goes back to 0 and its listening counts. */
internal suspend fun onClippedSentenceComplete(
    controller: TtsControllerImpl,
    clipStart: Double,
    duration: Double?,
    index: Int,
    speed: Float,
    language: String?,
) = controller.finishClip(language, clipStart, duration, index, speed)
