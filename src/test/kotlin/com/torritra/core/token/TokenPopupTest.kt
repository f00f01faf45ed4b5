package com.torritra.core.token

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The word popup opened as the reader opens it, for "café" of lesson 101, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class TokenPopupTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = BackendServer().start(app.getString(R.string.api_base_url))
    private val store = server.store
    private val activity = run {
        runBlocking {
            ProfileStoreImpl(app).updateLogin(Login(key = store.user.key))
            ProfileStoreImpl(app).updateProfile(Profile(1, "reader", "reader@example.org", "es"))
        }
        Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun stop() = server.stop()

    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 40_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    private fun open(word: String): TokenFragment {
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The library, the start screen, loads first: its posted list updates read its view.
        repeat(30) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(20) }
        host.navController.navigate(R.id.tokenFragment, TokenFragmentArgs(TokenPopupData(word), 101, false).toBundle())
        ShadowLooper.idleMainLooper()
        return host.childFragmentManager.primaryNavigationFragment as TokenFragment
    }

    private fun card(term: String) = store.card("es", term)

    @Test
    fun ignoresAWordWithoutACardByItsWordId() {
        val popup = open("lluvia")
        val viewModel = ViewModelProvider(popup)[TokenViewModel::class.java]
        until { viewModel.meanings.value.isNotEmpty() }
        viewModel.updateCardStatus(CardStatus.Ignored.value)
        until { store.termStatus("es", "lluvia") == "ignored" }
        assertEquals(null, card("lluvia"))
    }
}
