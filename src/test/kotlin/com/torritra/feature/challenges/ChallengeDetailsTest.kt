/*
 * Opens MainActivity with a stored login and a Spanish profile, clicks the Challenges view, and
 * finds the "Read a book" card in the Compose semantics tree under binding.composeToolbar. It
 * clicks that card, then checks the details view model's title and rankings against the
 * BackendServer's data. await idles the main looper in 16 ms steps and fails with its label after
 * 40 seconds.
 */
package com.torritra.feature.challenges

import android.view.View
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.navigation.fragment.NavHostFragment
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import java.util.concurrent.TimeUnit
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

/** A challenge's details, opened from the home's Challenges tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChallengeDetailsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = BackendServer().start(app.getString(R.string.api_base_url))

    @After
    fun stop() = server.stop()

    private fun await(what: String, until: () -> Boolean) {
        val end = System.currentTimeMillis() + 40_000
        while (!until()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    /** The list's clickable cards, with the texts they hold. */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun ChallengesFragment.cards() = (binding.composeToolbar.getChildAt(0) as RootForTest).let { root ->
        root.measureAndLayoutForTest()
        root.semanticsOwner.getAllSemanticsNodes(true)
            .filter { SemanticsActions.OnClick in it.config }
            .map { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } to node }
    }

    @Test
    fun theChallengesTabListsTheChallengesAndOneOpensItsRanking() {
        runBlocking {
            ProfileStoreImpl(app).updateLogin(Login(key = server.store.user.key))
            ProfileStoreImpl(app).updateProfile(Profile(language = "es"))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The view with the destination's id is clicked, as a user's tap on it would be.
        activity.findViewById<View>(R.id.challengesFragment)!!.performClick()
        ShadowLooper.idleMainLooper()
        val list = host.childFragmentManager.primaryNavigationFragment as ChallengesFragment
        await("the challenges") { list.cards().any { "Read a book" in it.first } }
        // Invokes the card's click action directly instead of sending touch events.
        list.cards().first { "Read a book" in it.first }.second.config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()

        val model = (host.childFragmentManager.primaryNavigationFragment as ChallengeDetailsFragment).viewModel
        // The rankings load asynchronously, so they are awaited before the title and scores are
        // checked.
        await("the ranking") { model.rankings.value.isNotEmpty() }
        assertEquals("Read a book", model.title.value)
        // The server holds one ranking: rank 1 with a score of 150.
        assertEquals(listOf(1 to 150), model.rankings.value.map { it.rank to it.score })
    }
}
