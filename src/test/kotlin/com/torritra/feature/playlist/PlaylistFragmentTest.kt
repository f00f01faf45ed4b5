/*
 * Drives the playlists tab, its add screen and the downloads popup inside MainActivity, with a
 * BackendServer whose store the tests seed with playlists and lessons and read back to see what
 * reached the server. @Before stores a login key and an "es" profile. The lazily built activity
 * only reads them when a test first touches it. waitFor polls conditions under the store's lock,
 * and screen() returns the fragment of the current back stack entry. The player tests collect the
 * player state on an Unconfined scope, then cancel the scope and release the player.
 */
package com.torritra.feature.playlist

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.navigation.fragment.NavHostFragment
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.TorriTraApp
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.PreferenceStoreImpl
import com.torritra.core.download.DownloadState
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.core.player.PlayerEvent
import com.torritra.core.player.PlayerState
import java.io.File
import java.util.Collections
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The playlists tab in the running app, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PlaylistFragmentTest {
    private val app = RuntimeEnvironment.getApplication() as TorriTraApp
    private val server = BackendServer().start(app.getString(R.string.api_base_url))
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    private val host by lazy { activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment }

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
     * Up to 4000 rounds; past that, `error` throws an IllegalStateException with "Timed out".
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(4000) {
            // The stand-in's playlists change on its own thread, under its lock.
            if (synchronized(server.store) { condition() }) return
            // Idling with a duration also moves the looper clock 10 ms, so delayed posts come due.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        error("Timed out")
    }

    /**
     * Navigates only when the destination isn't current, so a repeated call doesn't push a second
     * copy. The fragment is then found under the current back stack entry's id as its tag.
     */
    private fun <T> screen(id: Int, args: android.os.Bundle? = null): T {
        if (host.navController.currentDestination?.id != id) host.navController.navigate(id, args)
        // Only a screen not there yet is waited for: a check and the tap after it see the same state.
        val tag = host.navController.currentBackStackEntry!!.id
        if (host.childFragmentManager.findFragmentByTag(tag) == null) ShadowLooper.idleMainLooper()
        @Suppress("UNCHECKED_CAST")
        return host.childFragmentManager.findFragmentByTag(tag) as T
    }

    private fun tab(): PlaylistFragment = screen(R.id.playlistFragment)

    /**
     * Only Content items count, so the add row at the end of the list is left out of the names.
     */
    private fun names() = tab().playlistsAdapter.currentList.filterIsInstance<PlaylistsAdapter.PlaylistItem.Content>().map { it.playlist.name }

    /**
     * Waits until the adapter position has a bound view holder, then returns its view.
     */
    private fun row(list: androidx.recyclerview.widget.RecyclerView, index: Int): View {
        waitFor { list.findViewHolderForAdapterPosition(index) != null }
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    /** The tab's row at [index] once it is bound to a lesson: a reload shows placeholder rows again for a while, and they take no tap. */
    private fun lessonRow(index: Int): View {
        var row: View? = null
        waitFor { row = tab().binding.rvPlaylist.findViewHolderForAdapterPosition(index)?.itemView?.takeIf { it.hasOnClickListeners() }; row != null }
        return row!!
    }

    /**
     * The add screen must already be current, and Create is expected to lead back to the tab.
     */
    private fun save(name: String) {
        waitFor { host.navController.currentDestination?.id == R.id.playlistAddFragment }
        val add = screen<PlaylistAddFragment>(R.id.playlistAddFragment)
        add.binding.titleEditText.setText(name)
        add.binding.createButton.performClick()
        waitFor { host.navController.currentDestination?.id == R.id.playlistFragment }
    }

    /**
     * Opens the row's menu dialog and picks a list position. In these tests 0 leads to the add
     * screen to rename the playlist, and 1 removes it.
     */
    private fun menu(name: String, item: Int) {
        row(tab().binding.rvPlaylists, names().indexOf(name)).findViewById<View>(R.id.ivBlacklist)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, item.toLong())
    }

    /**
     * The "es" playlists, read straight from the server's store.
     */
    private fun serverPlaylists() = server.store.playlists("es")

    @Test
    fun theTabShowsTheDefaultPlaylistAndCreatesRenamesAndDeletesOne() {
        waitFor { names() == listOf("Favorites") && tab().binding.tvTitle.text.toString() == "Favorites" }
        // The last row opens the add screen.
        row(tab().binding.rvPlaylists, 1).performClick()
        save("Viaje")
        waitFor { names() == listOf("Favorites", "Viaje") }

        // Position 0 opens the add screen, where saving a new name renames the playlist.
        menu("Viaje", 0)
        save("Viaje largo")
        waitFor { names() == listOf("Favorites", "Viaje largo") }
        assertEquals(listOf("Favorites", "Viaje largo"), serverPlaylists().map { it.title })

        menu("Viaje largo", 1)
        waitFor { names() == listOf("Favorites") }
        assertEquals(listOf("Favorites"), serverPlaylists().map { it.title })
    }

    @Test
    fun aLessonIsAddedFromTheAddScreenAndRemovedOnTheTab() {
        waitFor { names() == listOf("Favorites") }
        // A course's lesson and the lesson info sheet open the add screen with the lesson.
        val add = screen<PlaylistAddFragment>(R.id.playlistAddFragment, bundleOf("lessonId" to 102, "lessonUrl" to ""))
        // The first row, Favorites, takes lesson 102.
        row(add.binding.rvPlaylists, 0).performClick()
        waitFor { serverPlaylists().first().lessons == listOf(102) }
        waitFor { host.navController.currentDestination?.id == R.id.playlistFragment }

        // Selected by its server pk, so the tab lists that playlist's lessons.
        tab().viewModel.selectPlaylist(serverPlaylists().first().pk)
        waitFor { tab().playlistAdapter.currentList.map { it.id } == listOf(102) }
        lessonRow(0).findViewById<View>(R.id.btnRemove)!!.performClick()
        // Hidden at once, then out on the server.
        waitFor { tab().playlistAdapter.currentList.isEmpty() && serverPlaylists().first().lessons.isEmpty() }
    }

    @Test
    fun thePlaylistsLessonsAreDownloadedAndPlayedInOrderAtEachPlay() {
        // Seeded on the server directly; the tab picks the lessons up when it loads.
        serverPlaylists().first().lessons += listOf(101, 102, 103)
        waitFor { ids() == listOf(101, 102, 103) && tab().binding.fab.visibility == View.VISIBLE }
        // Synchronized because the collector may add from another thread than the test's.
        val played = Collections.synchronizedList(mutableListOf<Int>())
        val scope = CoroutineScope(Dispatchers.Unconfined)
        scope.launch {
            tab().viewModel.playerController.playerState().collect {
                // A lesson is recorded only when its Playing state follows another lesson's, so
                // repeated Playing states for one track count once.
                if (it.playback.event == PlayerEvent.Playing && played.lastOrNull() != it.currentItem?.lessonId) played += it.currentItem!!.lessonId
            }
        }

        tab().binding.fab.performClick()
        // Under Robolectric a track plays at once to its end, and the next one follows.
        waitFor { played.size >= 3 }
        assertEquals(listOf(101, 102, 103), played)
        // Each played lesson's audio was saved under filesDir/tracks.
        assertTrue(listOf(101, 102, 103).all { track(it).exists() })
        // The player's status shows below the list, and the lesson in the player is marked in it.
        waitFor { tab().playlistAdapter.playingId == 103 && tab().binding.playerView.isVisible }
        // The rows may show their placeholders again while the playlist reloads.
        var title = ""
        // `as?` skips placeholder rows, and `also` keeps the last lesson's title for the check
        // below.
        waitFor { (tab().playlistAdapter.currentList.last() as? PlaylistAdapter.Item.Lesson)?.lesson?.title?.also { title = it } != null }
        waitFor { tab().binding.playerView.text.contains(title) }

        // Play again, the lessons now downloaded: all three play again in order.
        played.clear()
        tab().binding.fab.performClick()
        waitFor { played.size >= 3 }
        assertEquals(listOf(101, 102, 103), played)
        scope.cancel()
        tab().viewModel.playerController.player.release()
    }

    private fun ids() = tab().playlistAdapter.currentList.map { it.id }

    /**
     * Collects every player state into a synchronized list, on the given scope.
     */
    private fun playerStates(scope: CoroutineScope) = Collections.synchronizedList(mutableListOf<PlayerState>()).also { states ->
        scope.launch { tab().viewModel.playerController.playerState().collect { states += it } }
    }

    private fun track(id: Int) = File("${app.filesDir}/tracks/$id.mp3")

    /**
     * The anchor view opens a popup window, and the row with the given id is tapped in its
     * content.
     */
    private fun popupRow(id: Int) {
        tab().binding.anchorView.performClick()
        waitFor { shadowOf(app).latestPopupWindow?.isShowing == true }
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(id)!!.performClick()
    }

    @Test
    fun aLessonTappedPlaysFromItAndTheHeaderCountsTheLessons() {
        serverPlaylists().first().lessons += listOf(101, 103)
        // The header is expected to start with the lesson count.
        waitFor { ids() == listOf(101, 103) && tab().binding.tvInfo.text.startsWith("2 lessons") }
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val states = playerStates(scope)

        lessonRow(1).performClick()
        waitFor { states.any { it.playback.event == PlayerEvent.Playing } }
        // The first Playing state is lesson 103, the tapped row, not the first one in the
        // playlist.
        assertEquals(103, states.first { it.playback.event == PlayerEvent.Playing }.currentItem?.lessonId)
        scope.cancel()
        tab().viewModel.playerController.player.release()
    }

    @Test
    fun theDownloadsPopupDownloadsAllDeletesTheAudioAndTurnsDownloadsOff() {
        serverPlaylists().first().lessons += listOf(101, 103)
        waitFor { ids() == listOf(101, 103) && tab().binding.anchorView.isVisible }
        // Each row's downloaded mark, or null for rows that are not lessons.
        fun marks() = tab().playlistAdapter.currentList.map { (it as? PlaylistAdapter.Item.Lesson)?.isDownloaded }

        popupRow(R.id.menu_download_all)
        // One a second, each lesson going into the user's lessons.
        waitFor { track(101).exists() && track(103).exists() && server.store.lessonStates[103]?.taken == true }
        waitFor { marks() == listOf(true, true) }

        // The marks follow the setting at once: turned off, they go; Download all, the files there already, brings them back.
        popupRow(R.id.menu_disable_downloads)
        // Waits for the setting to be stored before the marks are checked.
        waitFor { runBlocking { PreferenceStoreImpl(app).disableDownloadsFlow().first() } }
        waitFor { marks() == listOf(false, false) }
        // This Download all fetches the files again (the playlist's items don't say they are downloaded):
        // Remove files waits until both are fetched, or a fetch still running would write its file back.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val fetched = Collections.synchronizedList(mutableListOf<Int>())
        // Records only Downloading states that carry a file path.
        scope.launch { tab().viewModel.downloadManager.getDownloads().collect { if (it is DownloadState.Downloading && it.path != null) fetched += it.download.lessonId } }
        popupRow(R.id.menu_download_all)
        waitFor { marks() == listOf(true, true) && fetched.containsAll(listOf(101, 103)) }
        scope.cancel()

        popupRow(R.id.menu_remove_files)
        // Remove files deletes both tracks.
        waitFor { !track(101).exists() && !track(103).exists() }
        // The lessons stay in the playlist, only unmarked.
        waitFor { ids() == listOf(101, 103) && marks() == listOf(false, false) }
    }

    @Test
    fun aCourseGoesWholeIntoAPlaylistAtItsPlaceAndItsLessonsCantBeTakenOutOneByOne() {
        serverPlaylists().first().lessons += 101
        waitFor { ids() == listOf(101) }
        // The course page's Add to playlist opens the add screen with the course.
        val add = screen<PlaylistAddFragment>(R.id.playlistAddFragment, bundleOf("courseId" to 11, "courseTitle" to "Viaje a Madrid"))
        row(add.binding.rvPlaylists, 0).performClick()
        waitFor { host.navController.currentDestination?.id == R.id.playlistFragment }
        // The course's lessons 111 and 112 are expected after 101.
        waitFor { ids() == listOf(101, 111, 112) }

        // The server keeps the course whole: taking one of its lessons out fails, and the row stays.
        lessonRow(1).findViewById<View>(R.id.btnRemove)!!.performClick()
        // The refused removal is shown in a dialog.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        waitFor { ids() == listOf(101, 111, 112) }
        // The course's entry on the server is the same as before the tap.
        assertEquals(mapOf(11 to 1), serverPlaylists().first().courses)
    }

    @Test
    fun toTakeALessonOutTheAddScreenListsThePlaylistsThatHoldIt() {
        // createPlaylist returns the new playlist, so lessons can be added to it in place.
        server.store.createPlaylist("es", "Viaje")
        server.store.createPlaylist("es", "Cocina").lessons += 102
        waitFor { names() == listOf("Favorites", "Viaje", "Cocina") }
        val add = screen<PlaylistAddFragment>(R.id.playlistAddFragment, bundleOf("lessonId" to 102, "removeLesson" to true))
        // With removeLesson, only the playlists that hold lesson 102 are listed.
        waitFor { add.playlistsViewModel.playlistsFlow.value.map { it.name } == listOf("Cocina") }
        row(add.binding.rvPlaylists, 0).performClick()
        waitFor { serverPlaylists().single { it.title == "Cocina" }.lessons.isEmpty() }
    }

    @Test
    fun thePlaylistChosenLastShowsAgainOnTheNextStart() {
        server.store.createPlaylist("es", "Viaje").lessons += 103
        waitFor { names() == listOf("Favorites", "Viaje") }
        row(tab().binding.rvPlaylists, 1).performClick()
        waitFor { ids() == listOf(103) }

        // A second activity stands for the next start, and it reads the choice stored by the first
        // one.
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nextHost = next.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        nextHost.navController.navigate(R.id.playlistFragment)
        ShadowLooper.idleMainLooper()
        val nextTab = nextHost.childFragmentManager.primaryNavigationFragment as PlaylistFragment
        waitFor { nextTab.binding.tvTitle.text.toString() == "Viaje" && nextTab.playlistAdapter.currentList.map { it.id } == listOf(103) }
    }

    @Test
    fun theAddScreensNewPlaylistRowAsksForTheNameAndAnEmptyOneIsRefused() {
        waitFor { names() == listOf("Favorites") }
        val add = screen<PlaylistAddFragment>(R.id.playlistAddFragment, bundleOf("lessonId" to 102))
        // The second row is the new-playlist row, and tapping it puts the focus on the name field.
        row(add.binding.rvPlaylists, 1).performClick()
        assertTrue(add.binding.titleEditText.hasFocus())
        // The server refuses an empty name, and the screen, a dialog, says so.
        add.binding.createButton.performClick()
        // The screen is a dialog, so its snackbar is looked up in the dialog's own window.
        waitFor { add.dialog!!.window!!.decorView.findViewById<TextView>(R.id.snackbar_text)?.text == app.getString(R.string.toast_internet_error) }
    }
}
