/*
 * Tests the library tab of MainActivity's home under Robolectric, with a BackendServer started at
 * the API base URL. Before each test builds the activity, the server's user is signed in through
 * ProfileStoreImpl with Spanish as the language. Most checks read LibraryViewModel's
 * libraryContent through shelf, which picks a shelf by title and yields null until that shelf has
 * loaded. The rest walk the RecyclerView's views by text and long-press cards to reach their popup
 * menus. waitUntil moves the main looper one frame per round, which the paging, diffing and
 * scrolling steps need before rows exist; the server is stopped after each test.
 */
package com.torritra.feature.library

import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The library, the home's first tab, against the backend stand-in with the data file's user signed in. */
@RunWith(RobolectricTestRunner::class)
class LibraryFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = BackendServer().start(app.getString(R.string.api_base_url))
    /**
     * Also read in the language test, to check the profile saved on the device.
     */
    private val store = ProfileStoreImpl(app)
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        runBlocking {
            store.updateLogin(Login(key = server.store.user.key))
            store.updateProfile(Profile(id = 1, username = "reader", language = "es"))
        }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun stop() = server.stop()

    private fun waitUntil(condition: () -> Boolean) {
        repeat(1200) {
            // Frames (layout) come with the clock, so it moves on a frame each round.
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS)
            if (condition()) return
            Thread.sleep(25)
        }
        fail("timed out")
    }

    /**
     * Getters, so each access reads the current fragments; single fails if there is no
     * LibraryFragment or more than one.
     */
    private val host get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    private val library get() = host.childFragmentManager.fragments.filterIsInstance<LibraryFragment>().single()

    /** The items that the shelf of [title] shows; null while it loads. */
    private fun shelf(title: String) =
        library.viewModel.libraryContent.value.filterIsInstance<LibraryAdapter.Item.ShelfItems>().firstOrNull { it.shelf.title == title }
            ?.content?.items?.filterIsInstance<LibraryItem>()

    /**
     * Collects the text of every TextView under view, depth-first in child order, including
     * buttons, since they are TextViews. Only rows the RecyclerView has attached are seen.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theLibraryIsTheHomesFirstTab() {
        assertEquals(R.id.homeFragment, host.navController.graph.startDestinationId)
        assertEquals(R.id.homeFragment, host.navController.currentDestination?.id)
        assertEquals(View.VISIBLE, library.binding.recyclerView.visibility)
    }

    @Test
    fun browseShowsTheShelvesPagesMoreAndOpensTheDropdowns() {
        // Three shelves load first; the list's end, once in sight, brings the next ones.
        waitUntil { shelf("Mini stories")?.isNotEmpty() == true }
        // Trending is not in the first three shelves, so it has not loaded yet.
        assertEquals(null, shelf("Trending"))
        waitUntil {
            // Scrolling to the last row each round keeps the list's end in sight as new shelves
            // are appended.
            library.binding.recyclerView.scrollToPosition(library.contentAdapter.itemCount - 1)
            shelf("Trending")?.isNotEmpty() == true
        }
        assertEquals(
            listOf("Continue studying", "My courses", "Mini stories", "Trending", "Guided courses"),
            library.viewModel.libraryContent.value.filterIsInstance<LibraryAdapter.Item.ShelfHeader>().map { it.title },
        )
        // The first page of a shelf holds ITEMS_PAGE items.
        assertEquals(LibraryViewModel.ITEMS_PAGE, shelf("Trending")!!.size)
        // Trending holds the six Spanish lessons, four to a page.
        library.viewModel.nextLibraryPage()
        waitUntil { shelf("Trending")?.size == 6 }
        // The "Mini stories" shelf shows its course.
        // (The scroll is asked again each round: the list diffs off the main thread, and a scroll
        // to a row that isn't there yet is dropped.)
        waitUntil {
            library.binding.recyclerView.scrollToPosition(
                library.viewModel.libraryContent.value.indexOfFirst { it is LibraryAdapter.Item.ShelfItems && it.shelf.title == "Mini stories" },
            )
            texts(library.binding.recyclerView).contains("Historias cortas")
        }
        // The refresh indicator is set as a pull would set it; refresh reloads the shelves from
        // their first page.
        library.binding.refreshLayout.isRefreshing = true
        library.viewModel.refresh()
        waitUntil { shelf("Trending")?.size == LibraryViewModel.ITEMS_PAGE }
        library.binding.menu.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, library.binding.menuDropdown.visibility)
        library.binding.languageMenu.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, library.binding.languageDropdown.visibility)
        // Opening the language dropdown closes the menu's dropdown, so only one shows at a time.
        assertEquals(View.GONE, library.binding.menuDropdown.visibility)
    }

    @Test
    fun theHeaderCountsOnlyTheNewCards() {
        // One card with no fields and one with status 3; the header should count only the first,
        // so it reads "1 new words".
        synchronized(server.store) { server.store.createCard("es", "casa", emptyMap()) }
        synchronized(server.store) { server.store.createCard("es", "perro", mapOf("status" to 3)) }
        waitUntil { shelf("Mini stories")?.isNotEmpty() == true }
        // The header's count is asked for again after the cards were added.
        library.viewModel.checkForUnusedWords()
        waitUntil { texts(library.binding.recyclerView).any { it.endsWith("· 1 new words") } }
    }

    @Test
    fun theLanguageSelectorSwitchesTheLanguageAndTheLibraryFollows() {
        waitUntil { shelf("Mini stories")?.isNotEmpty() == true }
        library.binding.languageMenu.performClick()
        ShadowLooper.idleMainLooper()
        // The dropdown's tap navigates to LanguageSelectorFragment.
        library.binding.languageDropdown.performClick()
        waitUntil { host.navController.currentDestination?.id == R.id.languageSelectorFragment }
        val selector = host.childFragmentManager.fragments.filterIsInstance<com.torritra.feature.language.LanguageSelectorFragment>().single()
        val list = selector.requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
        waitUntil { texts(list).contains("German") }
        // The list is laid out 3000 pixels tall so the "French" row is bound; each row is cast to
        // TextView.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 3000)
        val french = (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == "French" }
        french.performClick()
        waitUntil { shelf("Mini stories")?.map { it.title } == listOf("Petites histoires") }
        waitUntil { library.binding.languageName.text == "French" }
        // The switch must reach both the profile stored on the device and the server's
        // active_language.
        assertEquals("fr", runBlocking { store.profile().first().language })
        assertEquals("fr", server.store.profile["active_language"])
    }

    @Test
    fun aCourseDownloadCancelledAtOnceEndsWithTheCourseNotDownloaded() {
        waitUntil { shelf("Mini stories")?.isNotEmpty() == true }
        val course = shelf("Mini stories")!!.first()
        // The cancel follows the download at once, before any main-thread work has run.
        library.viewModel.downloadCourse(course.id)
        library.viewModel.cancelDownload(course.id)
        // 40 rounds move the looper's clock 2 seconds and sleep about 1 second of real time, so a
        // cancelled download has time to settle.
        repeat(40) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(25)
        }
        // (A track already under way may have come: the cancel stops the rest.)
        assertTrue(course.id !in library.viewModel.downloadingCourses.value && course.id !in library.viewModel.downloadedCourses.value)
    }

    /** The views under [view] that [match]. */
    private fun views(view: View, match: (View) -> Boolean): List<View> =
        listOfNotNull(view.takeIf(match)) + ((view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it), match) } } ?: emptyList())

    /** The card of [title] on the home's list, scrolled to its shelf. */
    private fun cardOf(shelfTitle: String, title: String): View {
        // Assigned inside the lambda so the card found on the successful round is returned.
        var card: View? = null
        waitUntil {
            // The scroll is asked again on each round, since a scroll to a row that does not exist
            // yet is dropped.
            library.binding.recyclerView.scrollToPosition(
                library.viewModel.libraryContent.value.indexOfFirst { it is LibraryAdapter.Item.ShelfItems && it.shelf.title == shelfTitle },
            )
            // The title's TextView is found first, then its parents are walked up to the view
            // whose id is R.id.card.
            card = views(library.binding.recyclerView) { it is TextView && it.text == title }.firstOrNull()
                ?.let { generateSequence(it) { v -> v.parent as? View }.firstOrNull { v -> v.id == R.id.card } }
            card != null
        }
        return card!!
    }

    /** Long-taps the card of [title] on the home's list and gives the menu it opens. */
    private fun menuOf(shelfTitle: String, title: String): android.widget.PopupMenu {
        cardOf(shelfTitle, title).performLongClick()
        // The long press is expected to show a popup menu, and the latest one shown is returned.
        return org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
    }

    private fun android.widget.PopupMenu.titles() = (0 until menu.size()).map { menu.getItem(it).title.toString() }

    @Test
    fun aCourseDownloadedFromTheHomeLeavesCancelDownload() {
        waitUntil { shelf("Mini stories")?.isNotEmpty() == true }
        val course = shelf("Mini stories")!!.first()
        val menu = menuOf("Mini stories", course.title!!)
        // Before the download, the card's menu offers "Download".
        assertTrue(menu.titles().contains("Download"))
        menu.menu.performIdentifierAction(LibraryAdapter.MENU_DOWNLOAD, 0)
        // Done means the course is downloaded and no longer downloading.
        waitUntil { course.id in library.viewModel.downloadedCourses.value && course.id !in library.viewModel.downloadingCourses.value }
        // Every lesson's audio is in the app's files, and the card offers the download again.
        assertEquals(course.lessonsCount, java.io.File(app.filesDir, "tracks").list()!!.size)
        // The menu's items must be exactly these three, in this order.
        waitUntil { menuOf("Mini stories", course.title!!).titles() == listOf("Download", "Like", "Hide this course") }
        // The course's page shows each of its lessons downloaded.
        cardOf("Mini stories", course.title!!).performClick()
        waitUntil { host.navController.currentDestination?.id == R.id.courseFragment }
        val page = host.childFragmentManager.primaryNavigationFragment as com.torritra.feature.collections.CollectionFragment
        fun lessons() = page.contentAdapter.currentList.filterIsInstance<com.torritra.feature.collections.CollectionAdapter.Item.LessonItem>()
        // Each of the course's lessons must be listed, and each must have its audio downloaded.
        waitUntil { lessons().size == course.lessonsCount && lessons().all { it.audioDownload?.isDownloaded == true } }
        // Its toolbar's Download item counts them too.
        waitUntil { page.binding.toolbar.menu.findItem(R.id.menuDownload).title == app.getString(R.string.collection_menu_downloaded) }
    }

    @Test
    fun aCourseHiddenFromItsMenuShowsAgainFromItsCard() {
        waitUntil { shelf("Mini stories")?.isNotEmpty() == true }
        val course = shelf("Mini stories")!!.first()
        // Hiding is expected to blacklist the course on the server and replace its card with "Show
        // again".
        menuOf("Mini stories", course.title!!).menu.performIdentifierAction(LibraryAdapter.MENU_HIDE, 0)
        waitUntil { course.id in server.store.blacklistedCourses["es"].orEmpty() && texts(library.binding.recyclerView).contains("Show again") }
        views(library.binding.recyclerView) { it is TextView && it.text == "Show again" }.first().performClick()
        // "Show again" removes the course from the blacklist, and the prompt leaves the list.
        waitUntil { course.id !in server.store.blacklistedCourses["es"].orEmpty() && !texts(library.binding.recyclerView).contains("Show again") }
    }

    @Test
    fun yearInReviewOpensWithItsNumbers() {
        // The menu's dropdown has to open before its year-in-review item can be tapped.
        library.binding.menu.performClick()
        ShadowLooper.idleMainLooper()
        library.binding.yearInReview.performClick()
        waitUntil { host.navController.currentDestination?.id == R.id.yearInReviewFragment }
        val sheet = host.childFragmentManager.fragments.filterIsInstance<YearInReviewFragment>().single()
        // The view model scoped to the sheet fragment, so the test reads the numbers the sheet
        // shows.
        val model = androidx.lifecycle.ViewModelProvider(sheet)[YearInReviewViewModel::class.java]
        waitUntil { model.stats.value != null }
        // The sheet's year must be the current year from the device's clock.
        assertEquals(java.time.LocalDate.now().year, model.year)
    }
}
