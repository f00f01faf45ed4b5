package com.torritra.feature.vocabulary

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import java.io.File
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
import org.robolectric.Shadows.shadowOf

/** The vocabulary tab as a user reaches it from the home, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class VocabularyTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = BackendServer().start(app.getString(R.string.api_base_url))
    private val store = server.store

    @Before
    fun signIn(): Unit = runBlocking {
        val profiles = ProfileStoreImpl(app)
        profiles.updateLogin(Login(key = store.user.key))
        profiles.updateProfile(Profile(id = 1, username = "reader", language = "es"))
        for (term in listOf("casa", "perro", "buenos días")) store.createCard("es", term, emptyMap())
        store.createCard("fr", "maison", emptyMap())
        Unit
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun waitFor(condition: () -> Boolean) {
        repeat(1200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        assertTrue("timed out", condition())
    }

    /** Opens the vocabulary tab of the home. */
    private fun openTab(): Fragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = R.id.vocabularyFragment
        shadowOf(Looper.getMainLooper()).idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    private fun Fragment.list() = requireView().findViewById<RecyclerView>(com.torritra.feature.vocabulary.R.id.rvVocabulary)!!

    private fun Fragment.terms(): List<String> {
        val adapter = list().adapter as VocabularyAdapter
        return adapter.currentList.filterIsInstance<VocabularyAdapter.AdapterItem.Content>().map { it.card.term }
    }

    private fun Fragment.viewModel() = ViewModelProvider(this)[VocabularyViewModel::class.java]

    @Test
    fun theTabListsTheActiveLanguagesCardsNarrowedBySearchAndFilter() {
        val tab = openTab()
        waitFor { tab.terms().size == 3 }
        assertEquals(setOf("casa", "perro", "buenos días"), tab.terms().toSet())

        tab.viewModel().onTagSearchTextChanged("per")
        waitFor { tab.terms() == listOf("perro") }

        tab.viewModel().onTagSearchTextChanged("")
        tab.viewModel().onSearchTextChanged(VocabularyAdapter.SelectedContent.Phrases)
        waitFor { tab.terms() == listOf("buenos días") }
    }

    @Test
    fun tappingAStatusChangesTheCardOnTheServer() {
        val tab = openTab()
        waitFor { tab.terms().size == 3 }
        val list = tab.list()
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<android.widget.TextView>(com.torritra.feature.vocabulary.R.id.contentTextView)?.text?.startsWith("casa") == true }
        row.findViewById<Button>(com.torritra.feature.vocabulary.R.id.familiarStatusButton)!!.performClick()
        waitFor { store.card("es", "casa")!!.status == CardStatus.Familiar.value }
    }

    @Test
    fun exportWritesTheListedCardsToAFile() {
        val tab = openTab()
        waitFor { tab.terms().size == 3 }
        tab.viewModel().onEvent(VocabularyEvent.OnMenuItemClicked(VocabularyMenuItem.Export))
        val file = File(app.cacheDir, "exports/vocabulary_es.csv")
        waitFor { file.exists() }
        assertEquals(setOf("casa", "perro", "buenos días"), file.readLines().map { it.substringBefore(',') }.toSet())
    }

    @Test
    fun theAddScreenCreatesACardAndRefusesAnEmptyTerm() {
        val tab = openTab()
        waitFor { tab.terms().size == 3 }

        val empty = VocabularyAddFragment().also { it.show(tab.childFragmentManager, null) }
        shadowOf(Looper.getMainLooper()).idle()
        empty.requireView().findViewById<Button>(com.torritra.feature.vocabulary.R.id.btnSave)!!.performClick()
        waitFor { ViewModelProvider(empty)[VocabularyAddViewModel::class.java].error.value != null }
        assertNull(store.card("es", ""))
        empty.dismiss()

        val sheet = VocabularyAddFragment().also { it.show(tab.childFragmentManager, null) }
        shadowOf(Looper.getMainLooper()).idle()
        sheet.requireView().findViewById<EditText>(com.torritra.feature.vocabulary.R.id.etTerm)!!.setText("gato")
        sheet.requireView().findViewById<Button>(com.torritra.feature.vocabulary.R.id.btnSave)!!.performClick()
        waitFor { store.card("es", "gato") != null }
    }
}
