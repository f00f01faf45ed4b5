/*
 * Checks that the notifications screen lists the server's notifications, and that a row tap or the
 * toolbar's mark-all action marks them read, both on screen and in the server's store. The test
 * signs in with the server user's key and an "es" profile, navigates to the screen and then waits
 * through `until`. That helper idles the main looper every 20 ms and throws after 40 seconds. Rows
 * are read from the RecyclerView's attached children.
 */
package com.torritra.feature.notifications

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The notifications screen as MainActivity shows it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class NotificationsFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = BackendServer().start(app.getString(R.string.api_base_url))
    /**
     * The same store the server answers from, read directly to see which notifications were marked
     * read.
     */
    private val store = server.store

    @After
    fun stop() = server.stop()

    /**
     * The condition is tested before each deadline check, so a condition that already holds
     * returns at once; past 40 seconds, `check` throws an IllegalStateException with "timed out".
     */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 40_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /**
     * childCount counts only the laid-out child views, not the adapter's items.
     */
    private fun rows(recycler: RecyclerView) = (0 until recycler.childCount).map { recycler.getChildAt(it) }

    @Test
    fun listsTheActiveLanguagesNotificationsAndATapOrTheMenuMarksThemRead() {
        runBlocking {
            ProfileStoreImpl(app).updateLogin(Login(key = store.user.key))
            ProfileStoreImpl(app).updateProfile(Profile(1, "reader", "reader@example.org", "es"))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.notificationsFragment)
        ShadowLooper.idleMainLooper()
        val view = host.childFragmentManager.primaryNavigationFragment!!.requireView()
        val recycler = view.requireViewById<RecyclerView>(R.id.recycler)

        // Two rows are expected for the "es" profile.
        until { recycler.childCount == 2 }
        assertEquals(listOf("Marta", "Spanish month"), rows(recycler).map { it.requireViewById<TextView>(R.id.titleText).text.toString() })
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), rows(recycler).map { it.requireViewById<View>(R.id.newIndicator).visibility })

        rows(recycler)[0].performClick()
        // Tapping the first row is expected to mark only notification 1.
        until { store.readNotifications == setOf(1) }
        // The first row's new-indicator goes, and the second one's stays visible.
        until { rows(recycler).map { it.requireViewById<View>(R.id.newIndicator).visibility } == listOf(View.GONE, View.VISIBLE) }

        // performIdentifierAction runs the menu item as if it were chosen, without opening the
        // menu.
        view.requireViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_mark_all_read, 0)
        until { rows(recycler).none { it.requireViewById<View>(R.id.newIndicator).visibility == View.VISIBLE } }
        assertEquals(setOf(1, 2), store.readNotifications)
    }
}
