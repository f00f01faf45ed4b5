package com.torritra.feature.challenges

import androidx.lifecycle.ViewModelProvider
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.TorriTraApp
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.challenge.ChallengeStatus
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The challenges list against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChallengesTest {
    private val app = RuntimeEnvironment.getApplication() as TorriTraApp
    private val server = BackendServer().start(app.getString(R.string.api_base_url))

    @After
    fun stop() = server.stop()

    @Test
    fun listsTheBookChallengesOfTheActiveLanguage() {
        runBlocking {
            ProfileStoreImpl(app).updateLogin(Login(key = server.store.user.key))
            ProfileStoreImpl(app).updateProfile(Profile(language = "es"))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val model = ViewModelProvider(activity)[ChallengesViewModel::class.java]
        val end = System.currentTimeMillis() + 40_000
        while (model.uiState.value.challenges.isEmpty()) {
            assertTrue("timed out waiting for the challenges", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        val challenges = model.uiState.value.challenges
        assertEquals(listOf("es-book"), challenges.map { it.slug })
        assertEquals(ChallengeStatus.CanJoin, challenges.single().status)
    }
}
