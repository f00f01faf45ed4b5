/*
 * Drives the book-challenge chooser sheet in the running app under Robolectric, and reads its
 * Compose content through the semantics tree. choose() takes the path a user takes: the Challenges
 * tab, the "Read a book" entry, a button on the details, then a caller-given pick inside the
 * sheet's own navigation host, then the confirm button. It then waits for the sheet to close. The
 * tests check the membership the BackendServer's store recorded, including a book imported from a
 * text file that a shadowed document picker returns.
 */
package com.torritra.feature.challenges.bookchallenge

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.navigation.fragment.NavHostFragment
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.challenge.ChallengeStatus
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.feature.challenges.ChallengeDetailsFragment
import com.torritra.feature.challenges.ChallengesFragment
import java.io.File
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The book-challenge chooser, opened from a book challenge's details, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BookChallengeChooserTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = BackendServer().start(app.getString(R.string.api_base_url))

    @After
    fun stop() = server.stop()

    private fun await(what: String, until: () -> Boolean) {
        val end = System.currentTimeMillis() + 40_000
        while (!until()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            // Idling with a 16 ms step also moves the looper's clock forward, so delayed frame
            // work runs, not only tasks already due.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    /** The enabled clickable nodes of the Compose content in [view], by their texts. */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun clickables(view: View): List<Pair<List<String>, SemanticsNode>> {
        // The ComposeView's first child is its Compose root; measuring and laying it out first
        // brings the semantics up to date before they are read.
        val root = (view as ComposeView).getChildAt(0) as RootForTest
        root.measureAndLayoutForTest()
        // With merging on, a clickable node carries the texts of its children, so a button is
        // found by its label; nodes without text map to an empty list.
        return root.semanticsOwner.getAllSemanticsNodes(true)
            .filter { SemanticsActions.OnClick in it.config && SemanticsProperties.Disabled !in it.config }
            .map { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } to node }
    }

    /** Waits for the node in [view] that shows [text], and clicks it. */
    private fun click(view: () -> View, text: String) {
        // Any failure counts as not ready: the view or its Compose root may not exist yet, or a
        // cast may fail. The poll goes on.
        await(text) { runCatching { clickables(view()).any { text in it.first } }.getOrDefault(false) }
        // The first node with the text gets its click action invoked directly, as a tap would do
        // it.
        clickables(view()).first { text in it.first }.second.config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Opens the book challenge's details from the Challenges tab, its chooser with [button], the
     * library's books there, and takes [book] as the book with [confirm].
     */
    private fun choose(activity: MainActivity, button: String, book: String, confirm: String) =
        choose(activity, button, confirm) { page ->
            click(page, "Library books")
            // The book is picked from the library list that the previous click opens.
            click(page, book)
        }

    private fun choose(activity: MainActivity, button: String, confirm: String, pick: (page: () -> View) -> Unit) {
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The tab is clicked only when the list isn't already on top; the second pass in the first
        // test has already gone back to it.
        if (host.childFragmentManager.primaryNavigationFragment !is ChallengesFragment) {
            activity.findViewById<View>(R.id.challengesFragment)!!.performClick()
            ShadowLooper.idleMainLooper()
        }
        val list = host.childFragmentManager.primaryNavigationFragment as ChallengesFragment
        // Tapping the book challenge's entry makes the details fragment primary, which the cast
        // below relies on.
        click({ list.binding.composeToolbar }, "Read a book")
        val details = host.childFragmentManager.primaryNavigationFragment as ChallengeDetailsFragment
        click({ details.binding.composeToolbar }, button)

        // The sheet is not the primary navigation fragment, so it is found by type; single() fails
        // if none or more than one is open.
        val sheet = host.childFragmentManager.fragments.filterIsInstance<BookChallengeChooserParentFragment>().single()
        // The pages are used only once the sheet's view model holds the challenge.
        await("the book challenge") { sheet.viewModel.challengeState.value != null }
        val pages = sheet.childFragmentManager.findFragmentById(R.id.fragment_container_view) as NavHostFragment
        // The page is looked up again on each call because the sheet's inner navigation swaps the
        // page fragment as the pick goes on. A view captured once would go stale.
        val page = { pages.childFragmentManager.primaryNavigationFragment!!.requireView().findViewById<View>(R.id.composeView)!! }
        pick(page)
        click(page, confirm)
        // The sheet leaving the fragment manager marks that the confirm has been handled.
        await("the sheet to close") { host.childFragmentManager.fragments.none { it is BookChallengeChooserParentFragment } }
    }

    @Test
    fun theChooserJoinsTheBookChallengeWithTheBookChosenAndChangesIt() {
        runBlocking {
            ProfileStoreImpl(app).updateLogin(Login(key = server.store.user.key))
            ProfileStoreImpl(app).updateProfile(Profile(language = "es"))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        choose(activity, "Choose a book", "Historias cortas", "Join")
        // The membership records the chosen course's id: 10 here, and 11 after the change below.
        assertEquals(10, server.store.memberships["es-book"]?.book)
        // Joined, the details offer to change the book, and the list shows the challenge joined.
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val details = host.childFragmentManager.primaryNavigationFragment as ChallengeDetailsFragment
        await("the details joined") { runCatching { clickables(details.binding.composeToolbar).any { "Change the book" in it.first } }.getOrDefault(false) }
        // Back returns to the list, which must show the challenge as joined before choose() starts
        // again from there.
        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()
        val list = host.childFragmentManager.primaryNavigationFragment as ChallengesFragment
        await("the list joined") { list.viewModel.uiState.value.challenges.single().status == ChallengeStatus.Joined }
        // This time the details offer "Change the book", and the sheet's confirm carries the same
        // text.
        choose(activity, "Change the book", "Viaje a Madrid", "Change the book")
        assertEquals(11, server.store.memberships["es-book"]?.book)
    }

    @Test
    fun aFileChosenInTheChooserIsImportedAsTheBook() {
        runBlocking {
            ProfileStoreImpl(app).updateLogin(Login(key = server.store.user.key))
            ProfileStoreImpl(app).updateProfile(Profile(language = "es"))
        }
        // The text file is written to the cache dir, and its file Uri is the picker's answer.
        val file = File(app.cacheDir, "Mi libro.txt").apply { writeText("Había una vez un libro.") }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        choose(activity, "Choose a book", "Join") { page ->
            click(page, "A file")
            // The document picker answers with the file.
            val picker = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
            // Robolectric hands the RESULT_OK result with the file's Uri back to the activity, as
            // the document picker would.
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            ShadowLooper.idleMainLooper()
            // The page shows the file's name once it has taken the file, and only then is Join
            // pressed.
            await("the file's name") { runCatching { clickables(page()).any { "Mi libro.txt" in it.first } }.getOrDefault(false) }
        }
        val book = server.store.memberships["es-book"]?.book
        // The imported course is found through the lesson whose course id the membership holds;
        // its title is the file name without ".txt".
        assertEquals("Mi libro", server.store.lessons.values.map { it.course }.first { it.id == book }.title)
    }
}
