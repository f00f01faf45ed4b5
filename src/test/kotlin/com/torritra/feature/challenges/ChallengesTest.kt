/*
 * Drives the running app under Robolectric against a BackendServer started at the app's API base
 * URL, and checks the challenges list and joining and leaving. openList() signs in with Spanish as
 * the language, opens the challenges destination and returns that fragment's view model. The tests
 * poll its UI state while pumping the main looper, because loads finish off the test thread, and
 * they read the server's store to see what the app sent.
 */
package com.torritra.feature.challenges

import androidx.navigation.fragment.NavHostFragment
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
    /**
     * The server listens at the same base URL string the app reads, so the app's requests reach
     * it; stop() shuts it down after each test.
     */
    private val server = BackendServer().start(app.getString(R.string.api_base_url))

    @After
    fun stop() = server.stop()

    private fun openList(): ChallengesViewModel {
        runBlocking {
            // Both writes finish before the activity is built, so the app starts signed in with
            // "es" as its language.
            ProfileStoreImpl(app).updateLogin(Login(key = server.store.user.key))
            ProfileStoreImpl(app).updateProfile(Profile(language = "es"))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.challengesFragment)
        // Runs the posted navigation so the challenges fragment is primary before the cast below.
        ShadowLooper.idleMainLooper()
        return (host.childFragmentManager.primaryNavigationFragment as ChallengesFragment).viewModel
    }

    /**
     * Polls for at most 40 seconds. Each round runs the main looper's pending work so state
     * updates land, then sleeps 20 ms. A timeout fails with the awaited thing named.
     */
    private fun await(what: String, until: () -> Boolean) {
        val end = System.currentTimeMillis() + 40_000
        while (!until()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    @Test
    fun listsTheBookChallengesOfTheActiveLanguage() {
        val model = openList()
        await("the challenges") { model.uiState.value.challenges.isNotEmpty() }
        val challenges = model.uiState.value.challenges
        assertEquals(listOf("es-book"), challenges.map { it.slug })
        assertEquals(ChallengeStatus.CanJoin, challenges.single().status)
    }

    @Test
    fun joiningAndLeavingChangeTheMembership() {
        val model = openList()
        await("the challenges") { model.uiState.value.challenges.isNotEmpty() }
        model.joinChallenge(model.uiState.value.challenges.single())
        await("the joined challenge") { model.uiState.value.challenges.single().status == ChallengeStatus.Joined }
        assertTrue("es-book" in server.store.memberships)

        // Leaving goes through the repository, not the UI, so reload() is needed before the UI
        // state shows the change.
        runBlocking { model.challengesRepository.leaveBookChallenge("es", "es-book") }
        model.reload()
        await("the left challenge") { model.uiState.value.challenges.single().status == ChallengeStatus.CanJoin }
        assertTrue(server.store.memberships.isEmpty())
    }
}
