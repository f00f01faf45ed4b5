/*
 * Checks the free-trial screen in MainActivity's navigation graph against a BackendServer. One
 * test checks that the trial's title and its yearly and monthly prices show, and that the close
 * button leads home; the other checks that sign-out clears the key and leaves the sign-in with
 * nothing beneath it. Before each test, a WindowRecomposerPolicy factory installs recomposers
 * whose InfiniteAnimationPolicy never runs the animation, and after each test the default factory
 * is restored. Screen content is read from the Compose semantics tree of the fragment's
 * ComposeView. The loops idle the main looper in 16 ms steps until the expected text or
 * destination appears, or 40 seconds pass.
 */
package com.torritra.core.premium

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.WindowRecomposerFactory
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.user.Login
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * The free trial with the stand-in's trial offer. No screen opens it, so the test navigates to its
 * destination. Its steps pulse without end, and each pulse's frame asks for the next at once, so
 * the looper never got idle: the window's compositions run here under a policy that holds
 * infinite animations (the pulse stays still), as Compose's own test rule does.
 */
@OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
class FreeTrialFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = BackendServer().start(app.getString(R.string.api_base_url))

    private val stillPulse = object : InfiniteAnimationPolicy {
        // awaitCancellation never returns, so the infinite animation block never runs, and the
        // call only ends when the composition is cancelled.
        override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = awaitCancellation()
    }

    @Before
    fun holdInfiniteAnimations() {
        // This has to happen before the activity is built, since the factory is consulted when
        // each window's recomposer is created.
        WindowRecomposerPolicy.setFactory { it.createLifecycleAwareWindowRecomposer(stillPulse) }
    }

    @After
    fun stop() {
        // The policy is process-wide, so the default factory is restored for later tests.
        WindowRecomposerPolicy.setFactory(WindowRecomposerFactory.LifecycleAware)
        server.stop()
    }

    private fun FreeTrialFragment.nodes(): List<SemanticsNode> {
        // The fragment's view is a ComposeView whose first child is the Compose root implementing
        // RootForTest; measuring and laying out first applies pending changes, so the semantics
        // are current.
        val root = (requireView() as ComposeView).getChildAt(0) as RootForTest
        root.measureAndLayoutForTest()
        // True asks for the merged tree, so children's texts count as their clickable parent's.
        return root.semanticsOwner.getAllSemanticsNodes(true)
    }

    /**
     * Flattens every node's Text values into one list; nodes without text add nothing.
     */
    private fun FreeTrialFragment.texts() = nodes().flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    @Test
    fun showsTheTrialWithItsYearlyPriceAndCloses() {
        // The login is stored before MainActivity is built.
        runBlocking { ProfileStoreImpl(app).updateLogin(Login(key = server.store.user.key)) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.freeTrialFragment)
        // One 16 ms step lets the navigation commit, so the screen is the primary navigation
        // fragment when looked up.
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        val screen = host.childFragmentManager.primaryNavigationFragment as FreeTrialFragment
        // 8.33 is the yearly price spread over 12 months: 99.99 / 12 = 8.3325, rounded to cents.
        val price = app.getString(R.string.free_trial_price, "$99.99", "$8.33")
        val end = System.currentTimeMillis() + 40_000
        while (price !in screen.texts()) {
            assertTrue("timed out waiting for the price", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        assertTrue(app.getString(R.string.free_trial_title) in screen.texts())

        // The close button is the top bar's.
        screen.nodes().filter { SemanticsActions.OnClick in it.config }.minBy { it.boundsInRoot.top }
            .config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        assertEquals(R.id.homeFragment, host.navController.currentDestination?.id)
    }

    @Test
    fun signingOutForgetsTheKeyAndLeadsToTheSignIn() {
        val profiles = ProfileStoreImpl(app)
        runBlocking { profiles.updateLogin(Login(key = server.store.user.key)) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.freeTrialFragment)
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        val screen = host.childFragmentManager.primaryNavigationFragment as FreeTrialFragment
        val end = System.currentTimeMillis() + 40_000
        while (app.getString(R.string.free_trial_title) !in screen.texts()) {
            assertTrue("timed out waiting for the screen", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        }
        // The screen's sign-out, as its onSignOut hands it on
        ViewModelProvider(screen)[FreeTrialViewModel::class.java].signOut(host.navController)
        while (host.navController.currentDestination?.id != R.id.emailLoginFragment) {
            assertTrue("timed out waiting for the sign-in", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        // After sign-out, the stored key reads as an empty string.
        assertEquals("", runBlocking { profiles.keyFlow().first() })
        // No screen under the sign-in, as after Log out
        assertNull(host.navController.previousBackStackEntry)
    }
}
