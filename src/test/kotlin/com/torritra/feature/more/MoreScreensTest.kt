/*
 * Runs the help, invite-friends and More-tab screens inside a Robolectric MainActivity that talks
 * to a BackendServer started at the app's API base URL. Each test first stores the server user's
 * key so the activity opens signed in. It then navigates through the NavHostFragment and idles the
 * main looper, so the fragment's view exists before it is read. Intents are read from the activity
 * shadow's started-activity queue in the order the clicks fired them. Values that come over the
 * network are polled for with a 40-second deadline.
 */
package com.torritra.feature.more

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.google.android.material.bottomnavigation.BottomNavigationView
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

/** The help and invite-friends screens as MainActivity shows them, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MoreScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = BackendServer().start(app.getString(R.string.api_base_url))

    @After
    fun stop() = server.stop()

    /**
     * Returns the activity and the root view of the screen for the given destination, after the
     * login key is stored and the navigation has run on the main looper.
     */
    private fun open(destination: Int): Pair<MainActivity, android.view.View> {
        // runBlocking lets the write finish before the activity is built, so setup already sees
        // the key.
        runBlocking { ProfileStoreImpl(app).updateLogin(Login(key = server.store.user.key)) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(destination)
        ShadowLooper.idleMainLooper()
        // The newly navigated screen is expected to be the last fragment the nav host's child
        // manager added.
        return activity to host.childFragmentManager.fragments.last().requireView()
    }

    @Test
    fun helpItemsOpenTheirLinksAndTheEmail() {
        val (activity, view) = open(R.id.helpFragment)
        // nextStartedActivity removes the intent it returns, so each click's intent has to be read
        // before the next click.
        val started = shadowOf(activity)

        view.requireViewById<TextView>(R.id.faqLayout).performClick()
        assertEquals(Intent.ACTION_VIEW, started.nextStartedActivity.action)
        view.requireViewById<TextView>(R.id.emailLayout).performClick()
        started.nextStartedActivity.let {
            assertEquals(Intent.ACTION_SENDTO, it.action)
            assertEquals("mailto:" + activity.getString(R.string.support_email), it.dataString)
        }
        view.requireViewById<TextView>(R.id.reportLayout).performClick()
        // The report intent's text is expected to carry the word "Android".
        assertTrue(started.nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Android"))
    }

    @Test
    fun inviteShowsTheCodeAndCountsAndSharesIt() {
        val (activity, view) = open(R.id.inviteFriendsFragment)
        val link = view.requireViewById<TextView>(R.id.linkText)
        val end = System.currentTimeMillis() + 40_000
        // The link text is empty until the server answers; if the deadline passes, the loop just
        // ends and the assertion below fails on the empty text.
        while (link.text.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertEquals("reader-1", link.text.toString())
        assertEquals("2", view.requireViewById<TextView>(R.id.acceptedCountText).text.toString())
        assertEquals("1", view.requireViewById<TextView>(R.id.pendingCountText).text.toString())

        view.requireViewById<TextView>(R.id.inviteButton).performClick()
        ShadowLooper.idleMainLooper()
        // The invite button starts a chooser, and the share intent itself travels in its
        // EXTRA_INTENT extra.
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("reader-1"))

        view.requireViewById<TextView>(R.id.copyLinkText).performClick()
        ShadowLooper.idleMainLooper()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("reader-1", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun theMoreTabOpensNotificationsHelpAndInviteFriends() {
        runBlocking {
            ProfileStoreImpl(app).updateLogin(Login(key = server.store.user.key))
            ProfileStoreImpl(app).updateProfile(Profile(1, "reader", "reader@example.org", "es"))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val tabs = activity.requireViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Selects the More tab, taps the given row and returns the destination id it reached. The
        // `also` pops the back stack after the id is read, so each call starts again from the More
        // tab.
        fun openFromTab(row: Int): Int? {
            tabs.selectedItemId = R.id.moreFragment
            ShadowLooper.idleMainLooper()
            host.childFragmentManager.primaryNavigationFragment!!.requireView().requireViewById<TextView>(row).performClick()
            ShadowLooper.idleMainLooper()
            return host.navController.currentDestination?.id.also { host.navController.popBackStack() }
        }
        tabs.selectedItemId = R.id.moreFragment
        ShadowLooper.idleMainLooper()
        val notifications = host.childFragmentManager.primaryNavigationFragment!!.requireView().requireViewById<TextView>(R.id.notificationsRow)
        val end = System.currentTimeMillis() + 40_000
        // The row keeps the bare label until the unread count arrives, and then the label changes.
        while (notifications.text == activity.getString(R.string.label_notifications) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        // The server's store is expected to give two notifications for this profile.
        assertEquals("Notifications (2)", notifications.text.toString())

        assertEquals(R.id.notificationsFragment, openFromTab(R.id.notificationsRow))
        assertEquals(R.id.helpFragment, openFromTab(R.id.helpRow))
        assertEquals(R.id.inviteFriendsFragment, openFromTab(R.id.inviteRow))
    }
}
