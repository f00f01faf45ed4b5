/*
 * Starts MainActivity under Robolectric from a VIEW intent whose data is an app link, after
 * seeding the profile store with a signed-in user with Spanish active. It then pumps the main
 * looper until the reader shows a loaded lesson or navigation reaches the awaited screen. It
 * checks the lesson titles, the switch of active language, and the back stack after a second link
 * arrives as a new intent. The last test drives DeepLinkControllerImpl directly, collects its
 * first three navigation events and routes them with NavGraphController.route.
 */
package com.torritra.core.navigation

import android.content.Intent
import android.net.Uri
import androidx.navigation.fragment.NavHostFragment
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.PreferenceStoreImpl
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.core.session.UserSessionViewModelDelegateImpl
import com.torritra.feature.reader.ReaderFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/** The app's links, resolved by the deep link controller and routed to their screens. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkControllerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The server starts at construction on the resource base URL and is stopped after each test.
     */
    private val server = BackendServer().start(app.getString(R.string.api_base_url))

    @After
    fun stop() = server.stop()

    /** Starts the app from [link] (its intent's data), with the data file's user signed in and Spanish active; gives the reader once its lesson shows. */
    private fun startFrom(link: String): ReaderFragment = readerOf(launchFrom(link).get())

    /**
     * The store is written before the activity is built, so the app reads a signed-in user with
     * Spanish active when it starts; setup() drives the activity through create, start and resume.
     */
    private fun launchFrom(link: String): ActivityController<MainActivity> {
        runBlocking {
            ProfileStoreImpl(app).run {
                // As the sign-in keeps it: the server's token and key.
                updateLogin(Login(token = server.store.user.key, key = server.store.user.key))
                updateProfile(Profile(id = 1, username = "reader", language = "es"))
            }
        }
        return Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
    }

    private fun readerOf(activity: MainActivity): ReaderFragment {
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The NavHost's primary navigation fragment is the screen now shown; the safe cast gives
        // null while any other screen is up.
        fun reader() = host.childFragmentManager.primaryNavigationFragment as? ReaderFragment
        // Up to 4000 rounds of 10 ms sleep, about 40 s plus looper time; each round runs posted
        // main-thread work, and the sleep gives background loading time to finish.
        repeat(4000) {
            // Waiting for non-empty pages rather than just the fragment means the lesson has
            // loaded before its title is read.
            if (reader()?.viewModel?.pages?.value?.isNotEmpty() == true) return reader()!!
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        error("Timed out")
    }

    @Test
    fun aLinkThatStartsTheAppOpensItsLesson() {
        assertEquals("El café", startFrom("https://www.languageapp.example/en/learn/es/web/reader/101").binding.title.text.toString())
    }

    @Test
    fun aLinkInAnotherLanguageSwitchesToItBeforeItsLessonOpens() {
        assertEquals("Le marché", startFrom("https://www.languageapp.example/en/learn/fr/web/reader/201").binding.title.text.toString())
        // A French link leaves French saved as the profile's language, not only shown on screen.
        assertEquals("fr", runBlocking { ProfileStoreImpl(app).profile().first().language })
    }

    @Test
    fun backFromALinkInAnotherLanguageAfterASearchLeavesItsHomeAlone() {
        // Starts from a Spanish library search link and waits up to 40 s for the search screen
        // before the French link arrives.
        val controller = launchFrom("https://www.languageapp.example/en/learn/es/web/library?q=cafe")
        val navController = (controller.get().supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        val end = System.currentTimeMillis() + 40_000
        while (navController.currentDestination?.id != R.id.searchFragment && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        // newIntent hands the French link to the running activity, as a link opened while the app
        // is up.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.languageapp.example/en/learn/fr/web/reader/201")))
        assertEquals("Le marché", readerOf(controller.get()).binding.title.text.toString())
        // A single back press from the French reader must land on the French home with nothing
        // below it.
        controller.get().onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()
        // The French home, with no screen of the Spanish search under it.
        assertEquals(R.id.homeFragment, navController.currentDestination?.id)
        assertNull(navController.previousBackStackEntry)
    }

    @Test
    fun aLinkReachesItsScreenInTheLanguageItNames() = runBlocking {
        // A separate scope for the session and the controller, cancelled when the test ends.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val profiles = ProfileStoreImpl(app)
        profiles.updateLogin(Login(token = "key", key = "key"))
        profiles.updateProfile(Profile(id = 1, username = "reader", language = "es"))
        val session = UserSessionViewModelDelegateImpl(profiles, scope)
        // Waits until the session reports Spanish, so the controller compares each link's language
        // with an active language of es.
        session.currentLanguageFlow.first { it == "es" }
        val controller = DeepLinkControllerImpl(session, profiles, PreferenceStoreImpl(app), scope, Dispatchers.IO)

        // Collecting starts undispatched so no event is missed, and take(3) ends collection after
        // the three links.
        val events = async(start = CoroutineStart.UNDISPATCHED) { controller.navigationEventsFlow.take(3).toList() }
        controller.deepLink("https://www.languageapp.example/en/learn/fr/web/reader/201?course=20", 200L)
        controller.deepLink("https://www.languageapp.example/en/learn/es/web/library/course/10?lesson=102", 400L)
        controller.deepLink("https://www.languageapp.example/en/learn/es/web/search?q=caf%C3%A9", 600L)
        // The destructuring relies on events arriving in the same order as the links were given.
        val (lesson, course, search) = withTimeout(40_000) { events.await() }

        // A lesson of another language than the active one comes wrapped, for the app to switch first.
        assertEquals(Destination.Wrapped("fr", Destination.Lesson(lessonId = 201, courseId = 20)), lesson)
        // A Spanish course link is not wrapped, and its lesson query parameter becomes the third
        // value, 102.
        assertEquals(Destination.Course(10, null, 102), course)
        // The percent-encoded query caf%C3%A9 comes out decoded as "café".
        assertEquals(Destination.Search("café"), search)
        // route unwraps the Wrapped destination to the lesson screen, with lessonId 201 in its
        // arguments.
        val screen = NavGraphController.route(lesson) as NavTarget.Screen
        assertEquals(R.id.lesson_fragment to 201, screen.destinationId to screen.arguments!!.getInt("lessonId"))
        assertEquals(R.id.courseFragment, (NavGraphController.route(course) as NavTarget.Screen).destinationId)
        scope.cancel()
    }
}
