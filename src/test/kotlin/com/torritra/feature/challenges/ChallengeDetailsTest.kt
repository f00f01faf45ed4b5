package com.torritra.feature.challenges

import androidx.navigation.fragment.NavHostFragment
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.core.ui.navigateSafely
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

/** A challenge's details against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChallengeDetailsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = BackendServer().start(app.getString(R.string.api_base_url))

    @After
    fun stop() = server.stop()

    @Test
    fun showsTheChallengesRanking() {
        runBlocking {
            ProfileStoreImpl(app).updateLogin(Login(key = server.store.user.key))
            ProfileStoreImpl(app).updateProfile(Profile(language = "es"))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigateSafely(ChallengeSelectedEvent("es-monthly", ""), null)
        ShadowLooper.idleMainLooper()
        val model = (host.childFragmentManager.primaryNavigationFragment as ChallengeDetailsFragment).viewModel
        val end = System.currentTimeMillis() + 40_000
        while (model.rankings.value.isEmpty()) {
            assertTrue("timed out waiting for the ranking", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertEquals("Spanish month", model.title.value)
        assertEquals(listOf(1 to 85, 2 to 40, 3 to 12), model.rankings.value.map { it.rank to it.score })
    }
}
