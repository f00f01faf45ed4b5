/*
 * Wires the real API client, an in-memory Room database, the playlist and lesson repositories and
 * the download manager against the local backend server. It then downloads lesson 101's audio. It
 * checks the first Downloading state, compares the stored bytes with a direct fetch, and polls the
 * database until the lesson is marked downloaded. A second download is then queued for lesson 102
 * and waited for the same way. The scope, database and server are fields built per test and torn
 * down in stop().
 */
package com.torritra.core.download

import androidx.room.Room
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.data.domain.TtsVoicesUseCase
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.data.repository.PlaylistRepository
import com.torritra.core.database.TorriTraDatabase
import com.torritra.core.datastore.PreferenceStoreImpl
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.network.NetworkModule
import com.torritra.core.network.interceptors.PostInterceptor
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A lesson's audio, downloaded from the backend stand-in to the app's storage by the download manager. */
@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The server starts at construction on the resource base URL, so the API client built in the
     * test reaches it.
     */
    private val server = BackendServer().start(app.getString(R.string.api_base_url))
    /**
     * With a SupervisorJob, one failing child coroutine of the manager does not cancel its
     * siblings; stop() cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val database = Room.inMemoryDatabaseBuilder(app, TorriTraDatabase::class.java).build()

    @After
    fun stop() {
        // The scope is cancelled before the database and server close, so no download coroutine
        // keeps using either after teardown.
        scope.cancel()
        database.close()
        server.stop()
    }

    @Test
    fun aLessonsAudioDownloadsAndIsMarkedDownloaded() = runBlocking {
        val api = NetworkModule.apiService(
            NetworkModule.retrofit(app, NetworkModule.okHttpClient(PostInterceptor(ProfileStoreImpl(app), scope)), NetworkModule.moshi()),
        )
        val playlists = PlaylistRepository(api, database.lessonDao(), database.playlistDao())
        val manager: DownloadManagerDelegate = DownloadManagerDelegateImpl(
            app, scope, playlists, LessonRepository(api, database.lessonDao(), database.lessonRepositoryImpl()), TtsVoicesUseCase(PreferenceStoreImpl(app), api),
        )
        // Derives the media URL from the API base, e.g. a base ending in "/api/" becomes one
        // ending in "/media/audio/101.wav" for lesson 101.
        fun audio(lessonId: Int) = app.getString(R.string.api_base_url).replace("/api/", "/media/audio/$lessonId.wav")
        // Fetches the expected bytes straight from the server, to compare with what the manager
        // writes.
        val wav = java.net.URL(audio(101)).readBytes()

        val item = DownloadItem("es", 101, audio(101), false)
        // UNDISPATCHED starts collecting at once, so the collector is subscribed before
        // downloadTrack runs and cannot miss the first state.
        val ready = async(start = CoroutineStart.UNDISPATCHED) { manager.getDownloads().first() }
        manager.downloadTrack(item, playOnDownload = true)
        // The stored file is named by lesson id with an .mp3 extension under filesDir/tracks,
        // whatever the source URL's extension.
        val path = "${app.filesDir}/tracks/101.mp3"
        // The first state carries the item, the target path and playOnDownload = true.
        assertEquals(DownloadState.Downloading(item, path, true), withTimeout(40_000) { ready.await() })
        assertArrayEquals(wav, File(path).readBytes())
        suspend fun awaitDownloaded(lessonId: Int) = withTimeout(40_000) {
            // Polls every 20 ms for up to 40 s, because the downloaded flag reaches the database
            // asynchronously.
            while (playlists.getLessonProgress(lessonId, "es")?.isDownloaded != true) delay(20)
        }
        awaitDownloaded(101)
        // A finished download also records progress as 100.
        assertEquals(100, playlists.getLessonProgress(101, "es")?.progress)

        // A queued download runs when the one before it has ended, and is marked downloaded too.
        manager.enqueueDownload(DownloadItem("es", 102, audio(102), false))
        // Passing here means the queued item was picked up after 101 ended, with no further call
        // to the manager.
        awaitDownloaded(102)
        assertEquals(true, File("${app.filesDir}/tracks/102.mp3").exists())
    }
}
