/*
 * Exercises the course screen in the running app under Robolectric: its lesson rows and their
 * order, row taps that navigate, the toolbar and popup menus, the download, and the paging
 * listener. Before each test the profile store is signed in with Spanish. Most tests open course
 * 10 through the activity's nav host, then poll the adapter's list, the navigation or the
 * BackendServer's store while pumping the main looper. Where a tap would show a screen the test
 * does not want, the fragment is attached to a NavController whose navigators only record
 * destinations. The last test drives LoadMoreListener alone, with a layout manager whose counts
 * the test sets.
 */
package com.torritra.feature.collections

import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.Navigator
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.TorriTraApp
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.core.ui.LoadMoreListener
import kotlinx.coroutines.runBlocking
import org.junit.After
import android.widget.PopupMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu

/** A course opened in the running app, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CollectionFragmentTest {
    private val app = RuntimeEnvironment.getApplication() as TorriTraApp
    private val server = BackendServer().start(app.getString(R.string.api_base_url))

    @Before
    fun signIn() = runBlocking {
        ProfileStoreImpl(app).run {
            updateLogin(Login(key = server.store.user.key))
            updateProfile(Profile(language = "es"))
        }
    }

    @After
    fun stop() = server.stop()

    /**
     * Up to 4000 rounds, each a looper pass and a 10 ms sleep, or about 40 seconds, then the test
     * fails with "Timed out".
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(4000) {
            if (condition()) return
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        error("Timed out")
    }

    /** Takes the screens' navigation without showing them (the reader and playlists come with their issues). */
    private class RecordingNavigator(private val name: String) : Navigator<NavDestination>() {
        override fun createDestination() = NavDestination(name)
    }

    @Test
    fun listsTheLessonsInTheChosenOrderAndOpensOrAddsOneToAPlaylist() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // Course 10 is the server's course with three lessons, under the header "Historias
        // cortas".
        host.navController.navigate(R.id.courseFragment, bundleOf("courseId" to 10))
        ShadowLooper.idleMainLooper()
        val fragment = host.childFragmentManager.primaryNavigationFragment as CollectionFragment
        val list = fragment.binding.recyclerView
        fun rows() = fragment.contentAdapter.currentList
        fun lessons() = rows().filterIsInstance<CollectionAdapter.Item.LessonItem>().map { it.item.title }
        fun row(index: Int) = list.findViewHolderForAdapterPosition(index)!!.itemView

        // The wait requires the header at position 0 as well as all three lessons, so the asserts
        // see a complete list.
        waitFor { lessons().size == 3 && rows()[0] is CollectionAdapter.Item.HeaderItem }
        assertEquals(listOf("El café", "El perro de Luis", "La lluvia"), lessons())
        assertEquals("Historias cortas", (rows()[0] as CollectionAdapter.Item.HeaderItem).title)

        // The order row takes the next order, newest first.
        row(rows().indexOfFirst { it is CollectionAdapter.Item.FilterItem }).performClick()
        waitFor { lessons().firstOrNull() == "La lluvia" }
        assertEquals(listOf("La lluvia", "El perro de Luis", "El café"), lessons())

        // The recorder inflates the app's own nav graph, so its destination ids match the ones the
        // fragment navigates to.
        val recorder = NavController(app).apply {
            navigatorProvider.addNavigator("fragment", RecordingNavigator("fragment"))
            navigatorProvider.addNavigator("dialog", RecordingNavigator("dialog"))
            setGraph(R.navigation.nav_graph)
        }
        // From here the tests wait on the recorder's destinations, so the fragment's navigation
        // must reach it.
        fragment.navGraphController.attach(recorder)
        ShadowLooper.idleMainLooper()
        // La lluvia is for sale (its tap offers the purchase): a free lesson opens.
        val first = rows().indexOfFirst { it is CollectionAdapter.Item.LessonItem && it.item.title == "El perro de Luis" }
        // Only laid-out rows have a view holder; without the scroll, row() would throw on a null.
        list.layoutManager!!.scrollToPosition(first)
        ShadowLooper.idleMainLooper()
        row(first).performClick()
        waitFor { recorder.currentDestination?.id == R.id.lesson_fragment }
        // The tap passes lesson 102 together with the course id 10.
        assertEquals(102 to 10, recorder.currentBackStackEntry!!.arguments!!.run { getInt("lessonId") to getInt("courseId") })

        // The playlist button in the same row opens the add-to-playlist destination with only the
        // lesson's id.
        row(first).findViewById<android.view.View>(R.id.playlistButton)!!.performClick()
        waitFor { recorder.currentDestination?.id == R.id.playlistAddFragment }
        assertEquals(102, recorder.currentBackStackEntry!!.arguments!!.getInt("lessonId"))
    }

    @Test
    fun theCourseIsAddedToANewPlaylistWithAllItsLessons() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.courseFragment, bundleOf("courseId" to 10))
        ShadowLooper.idleMainLooper()
        val fragment = host.childFragmentManager.primaryNavigationFragment as CollectionFragment
        val info = { fragment.contentAdapter.currentList.indexOfFirst { it is CollectionAdapter.Item.InfoItem } }
        // The info row must be both in the list and laid out, because its view holder is needed to
        // reach the button.
        waitFor { info() >= 0 && fragment.binding.recyclerView.findViewHolderForAdapterPosition(info()) != null }
        fragment.binding.recyclerView.findViewHolderForAdapterPosition(info())!!.itemView
            .findViewById<android.view.View>(R.id.playlistButton)!!.performClick()
        waitFor { host.navController.currentDestination?.id == R.id.playlistAddFragment }
        ShadowLooper.idleMainLooper()
        // The add screen is the last fragment in the host's child manager once it has opened.
        val add = host.childFragmentManager.fragments.last() as com.torritra.feature.playlist.PlaylistAddFragment
        add.binding.titleEditText.setText("Cuentos")
        add.binding.createButton.performClick()
        waitFor { host.navController.currentDestination?.id == R.id.courseFragment }
        // The new playlist must hold exactly the course's three lesson ids, in the server's order.
        val course = server.store.lessonsOf(server.store.courses.getValue(10)).map { it.id }
        assertEquals(3, course.size)
        assertEquals(course, server.store.playlists("es").single { it.title == "Cuentos" }.lessons)
    }

    private fun openCourse(): CollectionFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.courseFragment, bundleOf("courseId" to 10))
        ShadowLooper.idleMainLooper()
        return (host.childFragmentManager.primaryNavigationFragment as CollectionFragment).also { fragment ->
            waitFor { fragment.viewModel.course.value != null }
        }
    }

    /** Opens the course's menu from the toolbar. */
    private fun CollectionFragment.menu(): PopupMenu {
        // The previous popup is remembered so the wait accepts only a new one, not one left by an
        // earlier call.
        val before = ShadowPopupMenu.getLatestPopupMenu()
        binding.toolbar.menu.performIdentifierAction(R.id.menuCourse, 0)
        waitFor { ShadowPopupMenu.getLatestPopupMenu().let { it != null && it !== before } }
        return ShadowPopupMenu.getLatestPopupMenu()
    }
    private fun PopupMenu.titles() = (0 until menu.size()).map { menu.getItem(it).title.toString() }
    /**
     * The item is found by its title; a title not in the menu gives index -1, and getItem throws.
     */
    private fun PopupMenu.tap(title: String) = menu.performIdentifierAction(menu.getItem(titles().indexOf(title)).itemId, 0)

    @Test
    fun theCourseMenuLikesTheCourseSavesAllItsLessonsAndHidesIt() {
        val fragment = openCourse()
        fun menu() = fragment.menu()

        menu().tap("Like")
        // Each menu action is checked in the server's store, since its request arrives
        // asynchronously.
        waitFor { 10 in server.store.likedCourses }
        menu().tap("Save all lessons")
        val lessons = server.store.lessonsOf(server.store.courses.getValue(10))
        waitFor { lessons.all { server.store.lessonStates[it.id]?.taken == true } }
        // menu() opens a fresh popup; the tap below reuses that same latest popup instead of
        // opening another.
        assertTrue(menu().titles().contains("Hide this course"))
        ShadowPopupMenu.getLatestPopupMenu().tap("Hide this course")
        // Both the server's "es" blacklist and the view model's flag must change; the menu then no
        // longer offers hiding.
        waitFor { 10 in server.store.blacklistedCourses["es"].orEmpty() && fragment.viewModel.isBlacklisted.value }
        assertFalse(menu().titles().contains("Hide this course"))
        // Add to playlist takes the whole course to the add screen.
        ShadowPopupMenu.getLatestPopupMenu().tap("Add to playlist")
        val nav = androidx.navigation.fragment.NavHostFragment.findNavController(fragment)
        waitFor { nav.currentDestination?.id == R.id.playlistAddFragment }
        assertEquals(10, nav.currentBackStackEntry!!.arguments!!.getInt("courseId"))
    }

    @Test
    fun removeAllLessonsTakesTheCoursesLessonsOutOfTheUsersLessons() {
        val lessons = server.store.lessonsOf(server.store.courses.getValue(10))
        // Every lesson is marked taken on the server before the course opens, so all three rows
        // start taken.
        lessons.forEach { server.store.state(it.id).taken = true }
        val fragment = openCourse()
        fun taken() = fragment.contentAdapter.currentList.filterIsInstance<CollectionAdapter.Item.LessonItem>().map { it.item.isTaken }
        waitFor { taken() == listOf(true, true, true) }
        fragment.menu().tap("Remove all lessons")
        // The removal must reach both the server and the rows.
        waitFor { lessons.none { server.store.lessonStates[it.id]?.taken == true } && taken() == listOf(false, false, false) }
    }

    /** Back on the course, Add to playlist opens one screen, which one back leaves. */
    @Test
    fun backOnTheCourseAddToPlaylistOpensOneScreen() {
        val fragment = openCourse()
        val nav = androidx.navigation.fragment.NavHostFragment.findNavController(fragment)
        fun addToPlaylistAndBack(tap: () -> Unit) {
            tap()
            waitFor { nav.currentDestination?.id == R.id.playlistAddFragment }
            ShadowLooper.idleMainLooper()
            // The add screen is a dialog: the back key goes to its window.
            (fragment.parentFragmentManager.fragments.last() as androidx.fragment.app.DialogFragment).requireDialog().onBackPressed()
            ShadowLooper.idleMainLooper()
            assertEquals(R.id.courseFragment, nav.currentDestination?.id)
        }
        fun lessonButton(): android.view.View? = fragment.view?.let {
            val row = fragment.contentAdapter.currentList.indexOfFirst { it is CollectionAdapter.Item.LessonItem }
            fragment.binding.recyclerView.findViewHolderForAdapterPosition(row)?.itemView?.findViewById(R.id.playlistButton)
        }
        // Two rounds from a lesson's button, then one from the menu. Each must open one add
        // screen, and one back must return to the course.
        repeat(2) {
            waitFor { lessonButton() != null }
            addToPlaylistAndBack { lessonButton()!!.performClick() }
        }
        // After the dialog closes, the course's view may be recreated, so the menu waits for it.
        waitFor { fragment.view != null }
        addToPlaylistAndBack { fragment.menu().tap("Add to playlist") }
    }

    /** The toolbar's Library goes back to the home under the course: nothing is left under it for back. */
    @Test
    fun theLibraryItemGoesBackToTheHomeUnderTheCourse() {
        val fragment = openCourse()
        val nav = androidx.navigation.fragment.NavHostFragment.findNavController(fragment)
        fragment.binding.toolbar.menu.performIdentifierAction(R.id.menuCourses, 0)
        waitFor { nav.currentDestination?.id == R.id.homeFragment }
        // No previous entry means the home is the only destination left on the back stack.
        assertEquals(null, nav.previousBackStackEntry)
    }

    @Test
    fun theCourseDownloadsFromTheToolbarMenu() {
        val fragment = openCourse()
        // The item is kept so its title can be read after the download runs.
        val item = fragment.binding.toolbar.menu.findItem(R.id.menuDownload)
        fragment.binding.toolbar.menu.performIdentifierAction(R.id.menuDownload, 0)
        // Every lesson's audio is in the app's files, and the menu no longer offers the download.
        waitFor { java.io.File(app.filesDir, "tracks").list()?.size == 3 && item.title != "Download course" }
    }

    /** The course's list asks for its next page at its end, once while it loads, up to the last page. */
    @Test
    fun loadsTheNextPageAtTheEndOfTheListUpToTheLast() {
        // The overridden layout manager reads last and count on each call, so changing them stands
        // for scrolling and for the list growing.
        var last = 5
        var count = 40
        val manager = object : LinearLayoutManager(app) {
            override fun findLastVisibleItemPosition() = last
            override fun getItemCount() = count
        }
        val pages = mutableListOf<Int>()
        // Requested pages are recorded in pages, and maxPage = 1 makes page 1 the last one.
        val listener = LoadMoreListener(manager) { pages += it }.apply { maxPage = 1 }
        val list = RecyclerView(app)
        // At position 5 of 40, the end is not reached and nothing is asked.
        listener.onScrolled(list, 0, 10)
        // At position 39 of 40, page 1 is asked once. The next call at the end adds nothing,
        // because the listener is still loading.
        last = 39
        listener.onScrolled(list, 0, 10)
        listener.onScrolled(list, 0, 10)
        assertEquals(listOf(1), pages)

        // With loading done and 60 items, reaching the end again asks for nothing, since page 1
        // was the last.
        listener.isLoading = false
        count = 60
        last = 59
        listener.onScrolled(list, 0, 10)
        assertEquals(listOf(1), pages)
    }
}
