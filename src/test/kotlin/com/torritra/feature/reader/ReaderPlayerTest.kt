package com.torritra.feature.reader

import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import com.google.android.exoplayer2.Player
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.TorriTraApp
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.core.player.PlayerEvent
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The lesson's audio played from the reader's player, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReaderPlayerTest {
    private val app = RuntimeEnvironment.getApplication() as TorriTraApp
    private val server = BackendServer().start(app.getString(R.string.api_base_url))

    @Before
    fun signIn() = runBlocking {
        ProfileStoreImpl(app).run {
            updateLogin(Login(key = server.store.user.key))
            updateProfile(Profile(language = "es"))
        }
    }

    @After
    fun stop() = server.stop()

    private fun waitFor(condition: () -> Boolean) {
        repeat(3000) {
            if (condition()) return
            // The clock moves on, so that the audio plays.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        error("Timed out")
    }

    @Test
    fun playsTheLessonsAudioWithSeekSpeedAndSkipAndKeepsThePosition() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.lesson_fragment, bundleOf("lessonId" to 101))
        waitFor { (host.childFragmentManager.primaryNavigationFragment as? ReaderFragment)?.viewModel?.lessonState?.value != null }
        val fragment = host.childFragmentManager.primaryNavigationFragment as ReaderFragment
        val controls = fragment.binding.playerView.binding
        val player = fragment.audioController
        fun kept() = runBlocking { player.utilStore.observeTrackSeconds().first()[101] }

        // Play downloads the lesson's audio from the stand-in and plays it (under Robolectric at once to its end).
        controls.btnPlay.performClick()
        waitFor { controls.tvStatus.text == app.getString(R.string.player_status_ended) }
        assertTrue(File("${app.filesDir}/tracks/101.mp3").exists())
        assertEquals(101, player.playerState().value.currentItem?.lessonId)
        val duration = player.player.duration
        // The end's own reset of the kept position is written before the seek (its listening is counted after it).
        waitFor { server.store.today("es").listeningUsage > 0 && kept() == 0 }

        // Paused, back five seconds and forward again: the position moves and is kept for the lesson.
        fragment.viewModel.onPlayerAction(PlayerAction.Pause)
        controls.btnBack.performClick()
        waitFor { player.player.playbackState == Player.STATE_READY && kept() == ((duration - 5000) / 1000).toInt() }
        assertEquals(duration - 5000, player.player.currentPosition)
        assertEquals(false, player.isPlaying())
        controls.btnForward.performClick()
        waitFor { kept() == (duration / 1000).toInt() }

        // Speed steps up from normal.
        controls.btnSpeed.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1.25f, player.player.playbackParameters.speed)
        assertEquals("1.25x", controls.btnSpeed.text.toString())
        assertEquals(PlayerEvent.Ended, player.playerState().value.playback.event)
    }
}
