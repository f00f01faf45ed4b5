/*
 * Drives the lesson-editing screens of a real MainActivity under Robolectric, with a BackendServer
 * started at the app's API base URL. The server's in-memory store serves as both the fixture data
 * and the place where saved edits are checked. The activity initializer signs the store's user in
 * through ProfileStoreImpl before building MainActivity. openSentences navigates to lesson 101's
 * sentence list and waits for rows, and openPage taps a row and returns the page's view model once
 * its sentence has loaded. until is the polling loop used between every action and check, and the
 * server is stopped after each test.
 */
package com.torritra.feature.edit

import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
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
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** Editing lesson 101's sentences from MainActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LessonEditTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Properties initialize in declaration order, so the server is running before store is read
     * and before the activity's first requests.
     */
    private val server = BackendServer().start(app.getString(R.string.api_base_url))
    private val store = server.store
    /**
     * runBlocking makes the login and profile writes finish before the activity is built, so
     * MainActivity starts signed in; setup() takes it through create, start and resume.
     */
    private val activity = run {
        runBlocking {
            ProfileStoreImpl(app).updateLogin(Login(key = store.user.key))
            ProfileStoreImpl(app).updateProfile(Profile(1, "reader", "reader@example.org", "es"))
        }
        Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun stop() = server.stop()

    /**
     * Polls done for up to 40 seconds of wall time; past that, check throws IllegalStateException
     * with "timed out". Each round runs the main-thread work that falls due, then sleeps 20 ms of
     * real time so work on other threads can progress.
     */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 40_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // The edits wait half a second before they save: the main looper's clock moves on.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    /**
     * Idling first applies pending fragment transactions and navigations, so the primary
     * navigation fragment is the current destination; !! fails the test if none is set.
     */
    private fun screen(): Fragment {
        ShadowLooper.idleMainLooper()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    private fun openSentences(): RecyclerView {
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
            .navigate(R.id.lessonEditSentencesFragment, bundleOf("lessonId" to 101))
        val list = screen().requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
        // A null adapter counts as zero rows, so the wait covers the time before the adapter is
        // attached.
        until { (list.adapter?.itemCount ?: 0) > 0 }
        return list
    }

    /** Opens sentence [row] of the list on its page, as a tap on it does. */
    private fun openPage(row: Int): SentenceEditPageViewModel {
        val list = openSentences()
        // The explicit measure and layout at 1000 by 2000 pixels binds view holders, so
        // findViewHolderForAdapterPosition can return one for row.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        // The cast fails the test if the tap did not navigate to SentenceEditPageFragment.
        val page = screen() as SentenceEditPageFragment
        // Using the page as the ViewModelProvider owner gives the view model scoped to that
        // fragment, so the test reads the state the page shows.
        val viewModel = ViewModelProvider(page)[SentenceEditPageViewModel::class.java]
        until { viewModel.sentence.value != null }
        return viewModel
    }

    @Test
    fun theEditScreenListsTheLessonsSentences() {
        val list = openSentences()
        // The list's row count must equal the number of sentences that the store holds for lesson
        // 101.
        assertEquals(store.lessons.getValue(101).sentences.size, list.adapter!!.itemCount)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        assertEquals("1. Ana va al café cada mañana.", (list.findViewHolderForAdapterPosition(0)!!.itemView as TextView).text)
    }

    @Test
    fun aSentencesPageEditsItsTextTranslationsNotesAndAudio() {
        // Row 1 is the second sentence, so there is a previous sentence for copyPrevious to read.
        val viewModel = openPage(1)
        assertEquals("Pide un café con leche y un pan.", viewModel.sentence.value!!.text)
        viewModel.editSentence("Pide un té.")
        viewModel.editTranslation("He orders a tea.", "en")
        viewModel.editNotes("té: tea")
        // The notes are the last of the three edits and are kept as a translation under the key
        // "notes", so the text and English checks run only after that entry appears.
        until { viewModel.sentence.value!!.translations.any { it.key == "notes" } }
        assertEquals("Pide un té.", viewModel.sentence.value!!.text)
        assertEquals("He orders a tea.", viewModel.sentence.value!!.translations.single { it.key == "en" }.value)

        // A locale that the sentence has no translation in is added empty, and is no longer offered.
        until { viewModel.locales.value?.any { it.code == "fr" } == true }
        viewModel.addLocale("fr")
        until { viewModel.sentence.value!!.translations.any { it.key == "fr" && it.value == "" } }
        assertNull(viewModel.locales.value!!.find { it.code == "fr" })

        // copyPrevious is expected to take the previous sentence's audio end as this sentence's
        // start; the repository's list at index 0 holds that previous sentence.
        viewModel.copyPrevious()
        val previousEnd = viewModel.lessonRepository.sentenceEdits(101).sentences.value!![0].audioEnd!!
        until { viewModel.sentence.value!!.audio == previousEnd }
        // startPlusThree sets the end to the start plus 3. For example, a previous end of 12.34
        // gives a start of 12.34 and an end of 15.34.
        viewModel.startPlusThree()
        until { viewModel.sentence.value!!.audioEnd == previousEnd + 3 }
        // The page shows the bounds rounded down to one decimal.
        val audio = viewModel.pages.value.filterIsInstance<SentenceEditPageAdapter.Item.AudioSettings>().single()
        // The start is scaled by ten, floored and scaled back. For example, 12.37 becomes 123.7,
        // then 123, then 12.3. A delta of 0.0 demands exact equality.
        assertEquals(Math.floor(previousEnd * 10) / 10, audio.audioStart, 0.0)
    }

    @Test
    fun sendingStoresTheEditsOnTheServerForTheReader() {
        val viewModel = openPage(0)
        viewModel.editSentence("Ana va al bar.")
        viewModel.editTranslation("Ana goes to the bar.", "en")
        // The check assumes the English translation is the sentence's first translation, and that
        // both edits have been saved.
        until { viewModel.sentence.value!!.text == "Ana va al bar." && viewModel.sentence.value!!.translations[0].value.endsWith("bar.") }
        // Back leaves the page for the sentence list, whose R.id.button sends the edits.
        activity.onBackPressedDispatcher.onBackPressed()
        screen().requireView().findViewById<android.view.View>(R.id.button)!!.performClick()
        until { store.lessons.getValue(101).sentences[0].text == "Ana va al bar." }
        // The stored words are the sentence's tokens, lowercased and without punctuation, in
        // order.
        assertEquals(listOf("ana", "va", "al", "bar"), store.lessons.getValue(101).sentences[0].words)
        // The server keeps the translation under lesson 101, key 1 and locale "en".
        until { store.translations[101]?.get(1)?.get("en") == "Ana goes to the bar." }
        until { store.lessonStates[101]?.taken == true }
    }
}
