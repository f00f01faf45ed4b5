/*
 * Tests HomeViewModel by building MainActivity under Robolectric, talking to a BackendServer whose
 * data the tests read and seed through its store. Each test first writes a login and profile to
 * the local stores, then builds the activity and gets its view model. The test then polls with
 * until, which drains the main looper, until the local stores, the server's store or the view
 * model reach the expected values. JUnit makes a new instance for each test method, so every test
 * starts its own server, and stop shuts it down afterwards.
 */
package com.torritra.ui

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.PreferenceStoreImpl
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.datastore.UtilStoreImpl
import com.torritra.core.font.ReaderFont
import com.torritra.core.model.LearningLevel
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.core.navigation.Destination
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The home's view model as MainActivity holds it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Started at the base URL the app reads from R.string.api_base_url, so the app's requests
     * reach this server.
     */
    private val server = BackendServer().start(app.getString(R.string.api_base_url))
    private val store = server.store
    private val profiles = ProfileStoreImpl(app)
    private val preferences = PreferenceStoreImpl(app)
    /**
     * Spanish is active with two dictionary locales; the first test expects locales to stay [en,
     * de] after the language changes to fr.
     */
    private val profile = Profile(1, "reader", "reader@example.org", "es", dictionaryLocales = listOf("en", "de"))

    @After
    fun stop() = server.stop()

    private fun launch(profile: Profile): Pair<MainActivity, HomeViewModel> {
        // The login key comes from the server's own user, and both values are stored before the
        // activity is built, so they are already there when it starts.
        runBlocking {
            profiles.updateLogin(Login(key = store.user.key))
            profiles.updateProfile(profile)
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return activity to ViewModelProvider(activity)[HomeViewModel::class.java]
    }

    /** Runs the main looper, where the view model's work resumes, until [done] holds. */
    private fun until(done: suspend () -> Boolean) {
        // Polls every 20 ms for up to 40 seconds; past that, check throws IllegalStateException
        // with "timed out".
        val end = System.currentTimeMillis() + 40_000
        while (!runBlocking { done() }) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Runs the tasks queued on the main looper; without this, work posted there would stay
            // queued and done might never hold.
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    @Test
    fun eachActiveLanguageGetsItsDefaultsAndASwitchResetsTheTabs() {
        val (activity, viewModel) = launch(profile)
        // An empty collector keeps a subscriber on locales for the activity's lifetime, so its
        // value can be read at the end.
        activity.lifecycleScope.launch { viewModel.locales.collect {} }
        until { preferences.readerFonts().first()["es"] == ReaderFont.Rubik }
        assertEquals(LearningLevel.entries.associateWith { true }, runBlocking { preferences.feedLevels().first()["es"] })
        // Each default is awaited, so the loading flag is checked only after the defaults for es
        // are written.
        until { UtilStoreImpl(app).vocabularySearchQueries().first()["es"] != null }
        assertEquals(false, viewModel.isLoading.value)
        assertNull(viewModel.betaWarning.value)
        until { store.devices.values.any { it["username"] == "reader" && it["email"] == "reader@example.org" } }

        val tabEvents = mutableListOf<Destination>()
        // Collecting starts before the language switch, so the single ResetTab that the switch
        // causes is caught; the list must hold exactly that one event.
        activity.lifecycleScope.launch { activity.navGraphController.tabEvents().collect { tabEvents += it } }
        runBlocking { profiles.updateProfile(profile.copy(language = "fr")) }
        until { preferences.readerFonts().first()["fr"] == ReaderFont.Rubik }
        until { tabEvents == listOf(Destination.ResetTab) }
        // The locales are the user's, whichever language is active.
        assertEquals(listOf(Locale.forLanguageTag("en"), Locale.forLanguageTag("de")), viewModel.locales.value)
    }

    @Test
    fun theInterfaceLanguageAndTheActiveLocaleAreSavedHereAndOnTheServer() {
        val (_, viewModel) = launch(profile)
        viewModel.selectInterfaceLanguage("de")
        viewModel.selectActiveLocale("fr")
        // Both selections are awaited on the server's profile under its keys interface_language
        // and dictionary_locale.
        until { store.profile["interface_language"] == "de" && store.profile["dictionary_locale"] == "fr" }
        assertEquals("de", runBlocking { preferences.interfaceLanguage().first() })
    }

    @Test
    fun aLanguageInBetaWarnsUntilTheWarningIsDismissed() {
        // Seeds the server with a context for it, with six feed levels, before launch.
        store.contexts["it"] = mutableMapOf("repetitionLingQs" to 25, "feedLevels" to List(6) { "true" })
        val (_, viewModel) = launch(profile.copy(language = "it"))
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.startsWith("Italian is in beta"))

        // Confirming the dialog must set the beta warning for it to false and clear betaWarning.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { preferences.betaWarnings().first()["it"] == false }
        until { viewModel.betaWarning.value == null }
    }
}
