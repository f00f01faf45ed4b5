/*
 * Exercises lesson playback and text to speech end to end under Robolectric, against a
 * BackendServer started on the app's API base URL. Each test builds a PlayerControllerImpl from
 * the same in-memory Room database, Retrofit API and test-local DataStore stores, so a position
 * kept through utilStore by one controller is seen by a controller built later in the same test.
 * Tests drive playback with play, send, seekTo and setSpeed. Playback and the stores update on
 * other threads, so each test then polls with until, which also pumps the main looper. After each
 * test, stop cancels the scope, closes the database and stops the server.
 */
package com.torritra.core.player

import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.room.Room
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.data.domain.TtsVoicesUseCase
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.data.repository.PlaylistRepository
import com.torritra.core.database.TorriTraDatabase
import com.torritra.core.datastore.PreferenceStoreImpl
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.datastore.UtilStoreImpl
import com.torritra.core.download.DownloadManagerDelegateImpl
import com.torritra.core.model.token.LocalTextToSpeechVoice
import com.torritra.core.network.NetworkModule
import com.torritra.core.network.interceptors.PostInterceptor
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech

/** Lesson audio from the backend stand-in through the player, and text to speech through the audio player. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The server starts when the test instance is created, before any test body runs; JUnit builds
     * a new instance per test, so each test gets its own server, which stop shuts down.
     */
    private val server = BackendServer().start(app.getString(R.string.api_base_url))
    /**
     * SupervisorJob keeps one failing child, such as a collector or a DataStore write, from
     * cancelling the others; Dispatchers.Default keeps this work off the main looper that until
     * pumps.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * In-memory, so nothing a test writes to the database outlives that test.
     */
    private val database = Room.inMemoryDatabaseBuilder(app, TorriTraDatabase::class.java).build()
    /**
     * PostInterceptor is given a ProfileStoreImpl over the same application context that init
     * writes the server user's key to.
     */
    private val api = NetworkModule.apiService(
        NetworkModule.retrofit(app, NetworkModule.okHttpClient(PostInterceptor(ProfileStoreImpl(app), scope)), NetworkModule.moshi()),
    )
    private val lessons = LessonRepository(api, database.lessonDao(), database.lessonRepositoryImpl())
    // The kept positions and the speech settings go to stores of this test's own.
    private val utilStore = UtilStoreImpl(PreferenceDataStoreFactory.create(scope = scope) { app.preferencesDataStoreFile("player") })
    private val preferences = PreferenceStoreImpl(PreferenceDataStoreFactory.create(scope = scope) { app.preferencesDataStoreFile("player_preferences") })

    init {
        // Blocking here stores the login before any test body sends a request.
        runBlocking { ProfileStoreImpl(app).updateLogin(com.torritra.core.model.user.Login(key = server.store.user.key)) }
    }

    @After
    fun stop() {
        // The scope is cancelled first, so collectors and store writers stop before the database
        // and the server they use go away.
        scope.cancel()
        database.close()
        server.stop()
    }

    /**
     * Each turn advances the main looper by 100 ms, so posted and delayed callbacks run, then
     * sleeps 10 ms; after 60 seconds of wall time the check fails with "timed out".
     */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }

    /**
     * The media URL is the API base URL with "/api/" replaced, so a base ending in "/api/" becomes
     * one ending in "/media/audio/101.wav" for lesson 101.
     */
    private fun track(lessonId: Int) = PlayerContentItem(
        lessonId, app.getString(R.string.api_base_url).replace("/api/", "/media/audio/$lessonId.wav"),
        "Lesson $lessonId", "", "", 0, "", false, 0, "es", PlayingSource.Reader,
    )

    /**
     * Each call builds a new delegate; its TtsVoicesUseCase reads a PreferenceStoreImpl over the
     * app context, not this test's preferences store.
     */
    private fun downloads() = DownloadManagerDelegateImpl(
        app, scope, PlaylistRepository(api, database.lessonDao(), database.playlistDao()), lessons, TtsVoicesUseCase(PreferenceStoreImpl(app), api),
    )

    private fun controller(): PlayerControllerImpl {
        // The status delegate shares utilStore and lessons with every other controller built here,
        // which lets a second controller read the first one's kept position.
        val status = PlayerStatusViewModelDelegateImpl(scope, Dispatchers.IO, utilStore, lessons)
        return PlayerControllerImpl(app, scope, downloads(), utilStore, status, api)
    }

    /**
     * Reads one snapshot of the kept-seconds map; the result is null when the lesson has no entry
     * yet.
     */
    private fun seconds(lessonId: Int) = runBlocking { utilStore.observeTrackSeconds().first()[lessonId] }

    /** Every state the player shows, in order (under Robolectric a track's audio plays at once). */
    private fun PlayerControllerImpl.history(): List<PlayerState> {
        // Synchronized, because the collector appends on whichever thread emits while the test
        // thread reads.
        val states = java.util.Collections.synchronizedList(mutableListOf<PlayerState>())
        // Unconfined starts collecting in the caller before history returns, so no state emitted
        // after the following play call is missed.
        scope.launch(Dispatchers.Unconfined) { playerState().collect { states += it } }
        return states
    }

    @Test
    fun aLessonsAudioIsDownloadedPlaysAndCountsAsListened() {
        val player = controller()
        val states = player.history()
        player.play(track(101))
        // The track is downloaded from the stand-in first, then plays to its end.
        until { states.any { it.playback.event == PlayerEvent.Ended } }
        // The download is stored as an .mp3 under filesDir/tracks, although the URL names a .wav
        // file.
        assertTrue(File("${app.filesDir}/tracks/101.mp3").exists())
        val playing = states.first { it.playback.event == PlayerEvent.Playing }
        assertEquals(PlayerStatus.Playing, playing.status)
        assertEquals(101, playing.currentItem?.lessonId)
        // The listening report reaches the server asynchronously, so its totals for "es" are
        // polled rather than read once.
        until { server.store.today("es").listeningUsage > 0 && server.store.today("es").listeningSeconds > 0 }
        assertEquals(0, seconds(101))
        // Releases the ExoPlayer instance so it does not outlive the test.
        player.player.release()
    }

    @Test
    fun pauseSeekAndSpeedWorkAndThePositionIsKept() {
        val player = controller()
        player.play(track(101))
        // Under Robolectric the audio plays at once; at its end the kept position is back at 0.
        until { player.playerState().value.playback.event == PlayerEvent.Ended && seconds(101) == 0 }
        player.send(PlayerCommand.Pause)
        // 4000 ms is 4 whole seconds, which is the value the kept position must reach below.
        player.seekTo(4000)
        until { seconds(101) == 4 && player.player.playbackState == com.google.android.exoplayer2.Player.STATE_READY }
        assertEquals(false, player.isPlaying())
        assertEquals(4000L, player.player.currentPosition)
        // The status delegate keeps the position in milliseconds, unlike utilStore, which keeps
        // seconds.
        assertEquals(4000, player.playerStatus.playerState.value.position)
        // Paused after a seek, the status is Active rather than Playing.
        assertEquals(PlayerStatus.Active, player.playerState().value.status)
        player.setSpeed(PlaybackSpeed.Faster)
        // Faster maps to a playback speed of 1.25.
        assertEquals(1.25f, player.player.playbackParameters.speed)
        assertEquals(PlaybackSpeed.Faster, player.playerStatus.speedState.value)

        // Played again, the track starts where it was left.
        val again = controller()
        val tracks = java.util.Collections.synchronizedList(mutableListOf<Triple<PlayerContentItem?, Boolean, Int>>())
        // Each Triple holds the item, a flag and the kept seconds; the test waits for the first
        // one whose flag is true.
        scope.launch(Dispatchers.Unconfined) { again.playbackState().collect { tracks += it } }
        again.play(track(101))
        until { tracks.any { it.second } }
        // The new controller reads the 4 seconds that the first one kept, through the shared
        // utilStore.
        assertEquals(Triple(track(101), true, 4), tracks.first { it.second })
        player.player.release()
        again.player.release()
    }

    @Test
    fun theQueueSkipsToTheNextTrackAndBack() {
        val player = controller()
        val states = player.history()
        player.playerStatus.setTracks(listOf(track(101), track(102)))
        // setTracks fills the queue asynchronously, so the test waits until both tracks are in it.
        until { player.mediaQueue.size == 2 }
        // An ended track is followed by the next one of the queue.
        player.play(track(101))
        // Lesson 101 plays to its end at once, so the next state to reach Playing is lesson 102's.
        until { states.any { it.playback.event == PlayerEvent.Playing && it.currentItem?.lessonId == 102 } }
        player.send(PlayerCommand.Previous)
        until { states.last().currentItem?.lessonId == 101 }
        player.send(PlayerCommand.Next)
        until { states.last().currentItem?.lessonId == 102 }
        player.player.release()
    }

    @Test
    fun textToSpeechSaysAWordAndASentence() {
        // The repository and the controller share the test's preferences store, so voices saved
        // below are seen by both.
        val tts = TtsControllerImpl(
            app, scope, Dispatchers.Main, Dispatchers.IO, TtsRepository(app, api, NetworkModule.okHttpClient(PostInterceptor(ProfileStoreImpl(app), scope)),
                preferences, downloads()),
            lessons, preferences, ProfileStoreImpl(app),
        )
        // The device's voice chosen for Spanish says the words.
        ShadowTextToSpeech.addVoice(Voice("es-voice", Locale("es"), Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, emptySet()))
        runBlocking { preferences.saveLocalTextToSpeechVoices(mapOf("es" to LocalTextToSpeechVoice("es-voice", "Spanish 1"))) }
        // The last engine instance is the one the controller created.
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.speak("es", "gato", isVoiceConsistent = false)
        until { engine.lastSpokenText == "gato" }
        // QUEUE_FLUSH drops anything queued before the new utterance.
        assertEquals(TextToSpeech.QUEUE_FLUSH, engine.queueMode)
        // Done speaking, the state says so and the same text can be said again.
        until { !tts.uiState.value.isSpeaking && tts.uiState.value.currentText == "gato" }

        tts.speak("es", "El gato duerme en la silla.", isVoiceConsistent = false, isPlayFromList = true)
        until { engine.lastSpokenText == "El gato duerme en la silla." }
        // The engine's language follows the "es" argument.
        assertEquals(Locale("es"), engine.currentLanguage)

        // With the app's voices on, the server's voice says it: its audio is fetched and played
        // (once the sentence is done: a tap while speech runs stops it).
        until { !tts.isSpeaking }
        runBlocking {
            preferences.saveUseWebVoices(true)
            // The server's first voice for "es" is saved as the app's voice for that language.
            preferences.saveTextToSpeechVoices(mapOf("es" to api.ttsVoices("es").first()))
        }
        tts.speak("es", "perro", isVoiceConsistent = true)
        // (Under Robolectric the clip plays at once to its end: its text stays in the state.)
        until { tts.uiState.value.currentText == "perro" && File(app.filesDir, "tts").listFiles()?.size == 1 }
        assertEquals(1, File(app.filesDir, "tts").listFiles()!!.size)
        // The device engine still holds the earlier sentence, so "perro" never went through it.
        assertEquals("El gato duerme en la silla.", engine.lastSpokenText)
    }

}
