/*
 * The tests launch MainActivity under Robolectric after storing a login in ProfileStoreImpl, then
 * check where navigation ends up. With a key stored, the app must open on home with the bottom bar
 * visible and its first item checked. With a keyless login and a VIEW intent carrying a link, the
 * app must end on the email sign-in with nothing under it on the back stack. The link tests keep
 * pumping the main looper until that destination is reached or time runs out.
 */
package com.torritra

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.user.Login
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launchesToTheLibraryTabOfTheHome() {
        // A signed-in user (one with a key); without one the app starts with the sign-in.
        runBlocking { ProfileStoreImpl(RuntimeEnvironment.getApplication()).updateLogin(Login(key = "key")) }
        // `setup()` runs create, start and resume, so the start destination has been chosen before
        // the assertions.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        assertEquals(R.id.homeFragment, host.navController.currentDestination?.id)
        val tabs = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!
        assertEquals(View.VISIBLE, tabs.visibility)
        assertEquals(R.id.homeFragment, tabs.menu.getItem(0).itemId)
        assertTrue(tabs.menu.getItem(0).isChecked)
    }

    @Test
    fun aLinkWithoutAKeyLeadsToTheEmailSignIn() = signInAloneAfter("https://www.languageapp.example/en/learn/es/web/reader/101")

    @Test
    fun aShortLinkWithoutAKeyLeadsToTheEmailSignInWithoutItsFetch() = signInAloneAfter("https://www.languageapp.example/r/abc123")

    private fun signInAloneAfter(url: String) {
        // The login is stored before the activity is built, so the start reads it.
        runBlocking { ProfileStoreImpl(RuntimeEnvironment.getApplication()).updateLogin(Login()) }
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val activity = Robolectric.buildActivity(MainActivity::class.java, link).setup().get()
        val navController = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        val end = System.currentTimeMillis() + 40_000
        // The move to the sign-in may follow asynchronous work. The loop idles the main looper
        // every 20 ms until the sign-in is current or 40 seconds pass, and the assertion below
        // then reports wherever navigation stopped.
        while (navController.currentDestination?.id != R.id.emailLoginFragment && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertEquals(R.id.emailLoginFragment, navController.currentDestination?.id)
        // The sign-in is alone on the back stack, as at a start without a link.
        assertNull(navController.previousBackStackEntry)
    }
}
