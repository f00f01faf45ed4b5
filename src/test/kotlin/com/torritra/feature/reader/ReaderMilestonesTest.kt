/*
 * Drives the reader through Robolectric against a local BackendServer, signing in with the
 * server's user key and a Spanish profile before each test and stopping the server after it. Each
 * test builds MainActivity, navigates the nav host to lesson 101 and polls with waitFor until the
 * ReaderFragment's pages are loaded before it acts. One test moves a page's new words to known
 * through the tutorial and expects a milestone text anywhere in the window. The other pushes a
 * profile message through the view model's notification delegate and follows the snackbar's action
 * to the notifications screen.
 */
package com.torritra.feature.reader

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.PreferenceStoreImpl
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.notification.InAppNotification
import com.torritra.core.model.notification.InAppNotificationType
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import feature.reader.tutorial.LessonMoveKnownFragment
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** Milestones passed while reading show over the reader's pages. */
@RunWith(RobolectricTestRunner::class)
class ReaderMilestonesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = BackendServer().start(app.getString(R.string.api_base_url))

    @Before
    fun signIn() = runBlocking {
        // Run inside runBlocking so that login and profile are stored before any test builds the
        // activity.
        ProfileStoreImpl(app).updateLogin(Login(key = server.store.user.key))
        ProfileStoreImpl(app).updateProfile(Profile(language = "es"))
    }

    @After
    fun stop() = server.stop()

    // The reader's delays run on the main looper's clock
    private fun waitFor(condition: () -> Boolean) {
        // At most 8000 rounds of 20 ms looper time plus 5 ms real sleep, so about 160 s of looper
        // clock before error(); the condition is checked first, so one that already holds returns
        // without moving the clock.
        repeat(8000) {
            if (condition()) return
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
        error("Timed out")
    }

    /**
     * Depth-first list of the text of every TextView under this view; views that are neither a
     * TextView nor a ViewGroup add nothing.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    @Test
    fun wordsMovedToKnownPastAMilestoneShowIt() {
        // The user knows 9 words and has opened a lesson before
        (1..9).forEach { server.store.wordStatuses["es:word$it"] = "known" }
        // Written straight into the store's SharedPreferences before the activity is built.
        PreferenceStoreImpl(app).sharedPreferences.edit { putInt("lessonsOpened", 1) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.lesson_fragment, bundleOf("lessonId" to 101))
        // The safe cast and null checks let this poll while the primary fragment is still another
        // destination or the pages are not loaded.
        waitFor { (host.childFragmentManager.primaryNavigationFragment as? ReaderFragment)?.viewModel?.pages?.value?.isNotEmpty() == true }
        val reader = host.childFragmentManager.primaryNavigationFragment as ReaderFragment

        // The move-known tutorial of the first page turned moves the page's new words to known
        reader.viewModel.selectPage(1, true)
        fun tutorial() = reader.childFragmentManager.findFragmentByTag(LessonMoveKnownFragment::class.java.name)
        // The tutorial is looked up by its class name as tag; the wait lasts until its list has
        // bound a first row, and only then is Done clicked.
        waitFor { tutorial()?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.findViewHolderForAdapterPosition(0) != null }
        tutorial()!!.requireView().findViewById<Button>(R.id.doneButton)!!.performClick()

        // With 9 words already known, moving at least one more makes 10, the count in the expected
        // text.
        waitFor { "Milestone reached: 10 known words" in activity.window.decorView.texts() }
    }

    @Test
    fun aProfilesMessageOverThePagesOpensTheNotifications() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.lesson_fragment, bundleOf("lessonId" to 101))
        // The reader follows the notices once its pages are there (a notice before it is lost)
        waitFor { (host.childFragmentManager.primaryNavigationFragment as? ReaderFragment)?.viewModel?.pages?.value?.isNotEmpty() == true }
        val reader = host.childFragmentManager.primaryNavigationFragment as ReaderFragment
        // The app's notices, as the library hands on a profile's message
        reader.viewModel.notificationDelegate.showNotification(InAppNotification(InAppNotificationType.ProfileMessage, message = "Welcome back"))
        waitFor { "Welcome back" in activity.window.decorView.texts() }
        // The snackbar's action button is found by its id anywhere in the decor view.
        activity.window.decorView.findViewById<Button>(R.id.snackbar_action)!!.performClick()
        waitFor { host.navController.currentDestination?.id == R.id.notificationsFragment }
    }
}
