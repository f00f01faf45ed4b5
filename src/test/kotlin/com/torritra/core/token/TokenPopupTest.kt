package com.torritra.core.token

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.token.TokenMeaning
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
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
    fun showsMeaningsAndCreatesACardWithATappedOne() {
        val popup = open("café")
        val suggestions = popup.requireView().findViewById<RecyclerView>(com.torritra.feature.token.R.id.suggestionsRecyclerView)!!
        until { (suggestions.adapter?.itemCount ?: 0) == 2 }
        suggestions.measure(0, 0)
        suggestions.layout(0, 0, 1000, 1000)
        suggestions.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        until { card("café") != null && ViewModelProvider(popup)[TokenViewModel::class.java].card.value != null }
        assertEquals(listOf("coffee"), card("café")!!.hints.map { it.text })
    }

    @Test
    fun changesHintsTheirLocaleAndStatus() {
        val popup = open("perro")
        val viewModel = ViewModelProvider(popup)[TokenViewModel::class.java]
        until { viewModel.meaningsStatus.value != com.torritra.core.data.domain.DataResource.Status.LOADING }
        val updates = mutableListOf<String>()
        val collector = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Unconfined).launch {
            viewModel.controller.tokenUpdates().collect { updates += it }
        }
        viewModel.insertMeaning(TokenMeaning(locale = "en", text = "hound"))
        until { viewModel.card.value?.hints?.size == 1 }
        val hint = viewModel.card.value!!.hints.first()
        viewModel.updateHintLocale(TokenMeaning(id = hint.id), "fr")
        until { card("perro")!!.hints.firstOrNull()?.locale == "fr" && viewModel.card.value?.hints?.firstOrNull()?.locale == "fr" }
        viewModel.removeTokenMeaning(TokenMeaning(id = viewModel.card.value!!.hints.first().id))
        until { card("perro")!!.hints.isEmpty() && viewModel.card.value?.hints?.isEmpty() == true }

        viewModel.updateCardStatus(CardStatus.Familiar.value)
        until { card("perro")!!.status == CardStatus.Familiar.value && updates.size >= 4 }

        collector.cancel()
        assert(updates.all { it == "perro" } && updates.size >= 4) { updates }
    }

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
