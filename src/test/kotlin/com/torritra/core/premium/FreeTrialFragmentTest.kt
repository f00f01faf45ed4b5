package com.torritra.core.premium

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.user.Login
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper

/** The free trial screen, opened at its destination (no screen of the sources opens it), shows the trial's price and closes. */
@RunWith(RobolectricTestRunner::class)
class FreeTrialFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = BackendServer().start(app.getString(R.string.api_base_url))

    @After
    fun stop() = server.stop()

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 40_000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    @Test
    fun showsTheTrialsStepsAndYearlyPriceAndCloses() {
        // The steps pulse without end: frames wait for a clock that this test doesn't move.
        ShadowChoreographer.setPaused(true)
        runBlocking { ProfileStoreImpl(app).updateLogin(Login(key = server.store.user.key)) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.freeTrialFragment)
        waitFor { (host.childFragmentManager.primaryNavigationFragment as? FreeTrialFragment)?.view != null }
        val model = ViewModelProvider(host.childFragmentManager.primaryNavigationFragment!!)[FreeTrialViewModel::class.java]
        // As the screen collects it (its frames don't run here).
        val shown = CoroutineScope(Dispatchers.Unconfined).launch { model.uiState.collect {} }
        waitFor { model.uiState.value.plans.isNotEmpty() && model.uiState.value.price != "$0.00" }
        shown.cancel()
        assertEquals("$99.99", model.uiState.value.price)
        assertEquals("$8.33", model.uiState.value.monthlyPrice)
        assertEquals(4, model.uiState.value.steps.size)

        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertNotEquals(R.id.freeTrialFragment, host.navController.currentDestination?.id)
    }
}
