/*
 * Drives the dictionaries screen in the running app under Robolectric, reached the way a user
 * does: the library's language description, then the dictionaries entry in the settings list.
 * Setup signs in with a Spanish profile whose dictionary locales are ["en"], then builds the
 * activity. The tests tap rows and buttons in the RecyclerViews and check three things: add and
 * delete work is queued with WorkManager, a chosen locale reaches the profile store and the
 * BackendServer's profile, and a reordering reaches the server's list of the user's dictionaries.
 */
package com.torritra.feature.dictionary

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.data.workers.DictionaryAddWorker
import com.torritra.core.data.workers.DictionaryDeleteWorker
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.feature.library.LibraryFragment
import com.torritra.feature.settings.SettingsAdapter
import com.torritra.feature.settings.SettingsFragment
import com.torritra.feature.settings.SettingsItem
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The dictionaries screen, opened from the settings as a user does, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class DictionariesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = BackendServer().start(app.getString(R.string.api_base_url))
    /**
     * The same store serves setup and the locale test's read of the saved profile.
     */
    private val profiles = ProfileStoreImpl(app)
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        runBlocking {
            profiles.updateLogin(Login(key = server.store.user.key))
            profiles.updateProfile(Profile(id = 1, username = "reader", language = "es", dictionaryLocales = listOf("en")))
        }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun stop() = server.stop()

    /**
     * Returns the first non-null value. A thrown exception counts as not ready: a missing
     * fragment, a failed cast, a view not found. Up to 1200 rounds of a 16 ms looper step and a 25
     * ms sleep, then the test fails.
     */
    private fun <T> waitFor(value: () -> T?): T {
        repeat(1200) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS)
            runCatching(value).getOrNull()?.let { return it }
            Thread.sleep(25)
        }
        error("timed out")
    }

    /**
     * Read again on each use, since navigation replaces the fragments.
     */
    private val fragments get() =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.fragments

    private fun openDictionaries(): RecyclerView {
        // The library's language description opens the settings.
        waitFor { fragments.filterIsInstance<LibraryFragment>().single().requireView() }.requireViewById<View>(R.id.languageDescription).performClick()
        val settings = waitFor { (fragments.last() as SettingsFragment).requireView().requireViewById<RecyclerView>(R.id.recyclerView) }
        // indexOfFirst gives -1 until the item is listed; takeIf turns that into null, so the wait
        // goes on.
        val position = waitFor {
            (settings.adapter as SettingsAdapter).currentList.indexOfFirst { it is SettingsItem.Selection && it.title == R.string.dictionaries_title }
                .takeIf { it >= 0 }
        }
        // The row gets a view holder only once it is scrolled into the laid-out range.
        settings.scrollToPosition(position)
        waitFor { settings.findViewHolderForAdapterPosition(position) }.itemView.performClick()
        val list = waitFor { (fragments.last() as DictionariesManageFragment).requireView().requireViewById<RecyclerView>(R.id.recyclerView) }
        // The page gets the user's list from the server as it opens: a dictionary added before that
        // came would be dropped by it until its worker had sent it.
        waitFor { true.takeIf { !ViewModelProvider(fragments.last())[DictionariesManageViewModel::class.java].isLoading.value } }
        return list
    }

    /** The row of the dictionary named [name], once it shows [button]. */
    private fun row(list: RecyclerView, name: String, button: Int): View = waitFor {
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull {
            // Both the name and the button's text must match, so a caller can wait for the button
            // to switch between add and delete. Only laid-out children are searched.
            it.requireViewById<TextView>(R.id.name).text == name && it.requireViewById<Button>(R.id.button).text == app.getString(button)
        }
    }

    @Test
    fun theLanguagesDictionariesListAndOneIsAddedAndDeleted() {
        val list = openDictionaries()
        // The stand-in's Spanish dictionaries, none of them the user's yet.
        row(list, "RAE", R.string.dictionaries_add)
        // Tapping Add turns the row's button into Delete.
        row(list, "WordReference", R.string.dictionaries_add).requireViewById<Button>(R.id.button).performClick()
        row(list, "WordReference", R.string.dictionaries_delete)
        // The add worker is queued to send it (WorkersTest shows that it does).
        waitFor { WorkManager.getInstance(app).getWorkInfosByTag(DictionaryAddWorker::class.java.name).get().singleOrNull() }

        // Delete turns the row's button back into Add and queues the delete worker.
        row(list, "WordReference", R.string.dictionaries_delete).requireViewById<Button>(R.id.button).performClick()
        row(list, "WordReference", R.string.dictionaries_add)
        waitFor { WorkManager.getInstance(app).getWorkInfosByTag(DictionaryDeleteWorker::class.java.name).get().singleOrNull() }
    }

    @Test
    fun aDictionaryLocaleChosenInTheSheetIsSaved() {
        openDictionaries()
        // The locale button opens the locale sheet as the last fragment.
        waitFor { fragments.last() as DictionariesManageFragment }.requireView().requireViewById<Button>(R.id.localeButton).performClick()
        val sheet = waitFor { fragments.last() as DictionariesLocaleFragment }
        val locales = waitFor { sheet.requireView().requireViewById<RecyclerView>(R.id.recyclerView).takeIf { it.childCount > 0 } }
        val french = waitFor { (0 until locales.childCount).map { locales.getChildAt(it) }.first { it.requireViewById<TextView>(R.id.name).text == "French" } }
        french.performClick()
        // The profile's first dictionary locale becomes "fr"; the server's profile is checked
        // after that.
        waitFor { runBlocking { profiles.profile().first() }.dictionaryLocales.firstOrNull()?.takeIf { it == "fr" } }
        assertEquals("fr", server.store.profile["dictionary_locale"])
        waitFor { fragments.none { it is DictionariesLocaleFragment } }
    }

    @Test
    fun aDictionaryDraggedAmongTheUsersIsSavedInItsNewPlace() {
        // The user starts with dictionaries 1 and 2 in that order. After the move, RAE is on top
        // and the saved order is 2, 1.
        server.store.userDictionaries["es"] = mutableListOf(1, 2)
        val list = openDictionaries()
        row(list, "WordReference", R.string.dictionaries_delete)
        // What the drag handle calls: the move while dragging, then the drop.
        val model = ViewModelProvider(fragments.last())[DictionariesManageViewModel::class.java]
        // move() swaps the first two rows only in the view model; saveOrder() then sends the new
        // order to the server.
        model.move(0, 1)
        waitFor { list.getChildAt(0)?.requireViewById<TextView>(R.id.name)?.text?.takeIf { it == "RAE" } }
        model.saveOrder()
        waitFor { server.store.userDictionaries["es"]?.takeIf { it == listOf(2, 1) } }
    }
}
