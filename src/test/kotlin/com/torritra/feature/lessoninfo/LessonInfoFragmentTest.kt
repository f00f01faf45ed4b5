/*
 * Opens a lesson's info sheet in a real MainActivity under Robolectric, by long-pressing the first
 * lesson row of course 10. A BackendServer is started at the API base URL, and the tests check
 * what the sheet shows and what its actions change in the server's store. signIn stores the server
 * user's key and a Spanish profile before each test, so openSheet's activity starts signed in.
 * waitFor polls between each action and the state it should produce, and the server is stopped
 * after each test.
 */
package com.torritra.feature.lessoninfo

import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.TorriTraApp
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.feature.collections.CollectionAdapter
import com.torritra.feature.collections.CollectionFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** A lesson's info sheet, opened from its course in the running app, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LessonInfoFragmentTest {
    /**
     * The cast fails at construction if the test application is not TorriTraApp.
     */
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
     * Checks before idling, so a condition that is already true returns at once. Otherwise it runs
     * up to 4000 rounds of running due main-thread tasks, without moving the clock, plus a 10 ms
     * sleep, about 40 seconds, then throws IllegalStateException.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(4000) {
            if (condition()) return
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        error("Timed out")
    }

    /** The sheet of the course's first lesson, opened by a long press. */
    private fun openSheet(): LessonInfoFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.courseFragment, bundleOf("courseId" to 10))
        ShadowLooper.idleMainLooper()
        // The cast fails if navigation did not make CollectionFragment the current destination.
        val course = host.childFragmentManager.primaryNavigationFragment as CollectionFragment
        // currentList is read on each call, since the adapter's list is replaced as the course
        // loads.
        fun rows() = course.contentAdapter.currentList
        waitFor { rows().any { it is CollectionAdapter.Item.LessonItem } }
        // The adapter's list can hold rows other than lessons, so the first lesson's position is
        // looked up rather than assumed to be 0.
        val first = rows().indexOfFirst { it is CollectionAdapter.Item.LessonItem }
        course.binding.recyclerView.findViewHolderForAdapterPosition(first)!!.itemView.performLongClick()
        // The sheet is a child of the nav host, so it is found among the host's fragments once its
        // view exists.
        waitFor { host.childFragmentManager.fragments.any { it is LessonInfoFragment && it.view != null } }
        return host.childFragmentManager.fragments.filterIsInstance<LessonInfoFragment>().single()
    }

    @Test
    fun theWordStatsAskToCompleteTheLesson() {
        val info = openSheet()
        waitFor { info.viewModel.lessonInfo.value != null }
        // Tapping the word stats shows an AlertDialog, and its positive button asks the server to
        // complete lesson 101.
        info.requireView().findViewById<View>(R.id.statsContainer)!!.performClick()
        var alert: androidx.appcompat.app.AlertDialog? = null
        // also keeps the dialog for the line after; getLatestDialog stays null, or is another kind
        // of dialog, until the alert is shown.
        waitFor { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.also { alert = it } != null }
        alert!!.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { server.store.lessonStates[101]?.completed == true }
    }

    @Test
    fun showsTheLessonWhoSharedItAndItsPlaylistsAndARoseAndAPlaylistChangeReachTheServer() {
        // The playlist is made before the sheet opens, so the sheet's first load counts lesson 101
        // in one playlist.
        server.store.createPlaylist("es", "Coffee").lessons += 101
        val info = openSheet()
        fun text(id: Int) = info.requireView().findViewById<TextView>(id)!!.text.toString()
        waitFor { text(R.id.titleText) == "El café" }
        assertEquals("Marta Ruiz", text(R.id.authorText))
        // The tooltip offers removal because the lesson is already in a playlist.
        assertEquals(app.getString(R.string.remove_playlist), text(R.id.tooltip))
        val viewModel = ViewModelProvider(info)[LessonInfoViewModel::class.java]
        assertEquals(1, viewModel.playlistCount.value)
        // The lesson starts with 6 roses; one tap should make 7 and disable the like button.
        assertEquals(6, viewModel.sharedByItem.value!!.rosesCount)

        val like = info.requireView().findViewById<View>(R.id.likeButton)!!
        like.performClick()
        waitFor { viewModel.sharedByItem.value!!.rosesCount == 7 && !like.isEnabled }
        // The rose has to reach the server's lesson state, not only the view model.
        assertEquals(true, server.store.lessonStates[101]!!.roseGiven)
        assertFalse(like.isEnabled)

        // The one playlist that holds the lesson lets it go at a tap on the playlist button.
        info.requireView().findViewById<View>(R.id.tooltip)!!.performClick()
        waitFor { viewModel.playlistCount.value == 0 }
        // Removal takes 101 out of the server's "Coffee" playlist, which then holds no lessons.
        assertEquals(listOf<Int>(), server.store.playlists("es").single { it.title == "Coffee" }.lessons)
        waitFor { text(R.id.tooltip) == app.getString(R.string.add_playlist) }
    }
}
