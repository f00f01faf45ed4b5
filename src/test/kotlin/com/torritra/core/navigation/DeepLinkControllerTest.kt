package com.torritra.core.navigation

import com.torritra.R
import com.torritra.core.datastore.PreferenceStoreImpl
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.core.session.UserSessionViewModelDelegateImpl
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
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's links, resolved by the deep link controller and routed to their screens. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkControllerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aLinkReachesItsScreenInTheLanguageItNames() = runBlocking {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val profiles = ProfileStoreImpl(app)
        profiles.updateLogin(Login(token = "key", key = "key"))
        profiles.updateProfile(Profile(id = 1, username = "reader", language = "es"))
        val session = UserSessionViewModelDelegateImpl(profiles, scope)
        session.currentLanguageFlow.first { it == "es" }
        val controller = DeepLinkControllerImpl(session, profiles, PreferenceStoreImpl(app), scope, Dispatchers.IO)

        val events = async(start = CoroutineStart.UNDISPATCHED) { controller.navigationEventsFlow.take(3).toList() }
        controller.deepLink("https://www.languageapp.example/en/learn/fr/web/reader/201?course=20", 200L)
        controller.deepLink("https://www.languageapp.example/en/learn/es/web/library/course/10?lesson=102", 400L)
        controller.deepLink("https://www.languageapp.example/en/learn/es/web/search?q=caf%C3%A9", 600L)
        val (lesson, course, search) = withTimeout(40_000) { events.await() }

        // A lesson of another language than the active one comes wrapped, for the app to switch first.
        assertEquals(Destination.Wrapped("fr", Destination.Lesson(lessonId = 201, courseId = 20)), lesson)
        assertEquals(Destination.Course(10, null, 102), course)
        assertEquals(Destination.Search("café"), search)
        val screen = NavGraphController.route(lesson) as NavTarget.Screen
        assertEquals(R.id.lesson_fragment to 201, screen.destinationId to screen.arguments!!.getInt("lessonId"))
        assertEquals(R.id.courseFragment, (NavGraphController.route(course) as NavTarget.Screen).destinationId)
        scope.cancel()
    }
}
