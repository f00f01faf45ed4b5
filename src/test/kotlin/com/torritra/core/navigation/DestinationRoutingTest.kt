/*
 * Checks NavGraphController.route, which turns a Destination into a NavTarget: the screen id and
 * argument bundle for each kind of destination, unwrapping of Chained and Wrapped destinations,
 * and null for destinations with no screen. The last test instead goes through a running
 * MainActivity and checks that a Web destination, even chained, starts a browser VIEW intent for
 * its URL.
 */
package com.torritra.core.navigation

import android.content.Intent
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.core.model.status.CardStatus
import com.torritra.core.navigation.NavGraphController.Companion.route
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DestinationRoutingTest {

    @Test
    fun aLessonOpensTheReaderWithItsIds() {
        val target = route(Destination.Lesson(lessonId = 7, courseId = 3)) as NavTarget.Screen
        assertEquals(R.id.lesson_fragment, target.destinationId)
        assertEquals(7, target.arguments!!.getInt("lessonId"))
        assertEquals(3, target.arguments!!.getInt("courseId"))
        // A lesson without a course still gets a courseId argument, set to -1.
        assertEquals(-1, (route(Destination.Lesson(7)) as NavTarget.Screen).arguments!!.getInt("courseId"))
    }

    @Test
    fun chainedAndWrappedDestinationsOpenTheOneTheyCarry() {
        for (destination in listOf(Destination.Chained("verbs", Destination.Course(5)), Destination.Wrapped("es", Destination.Course(5)))) {
            val target = route(destination) as NavTarget.Screen
            assertEquals(R.id.courseFragment, target.destinationId)
            assertEquals(5, target.arguments!!.getInt("courseId"))
        }
        // A wrapped Library routes to the home screen; the equality also means the target carries
        // no arguments.
        assertEquals(NavTarget.Screen(R.id.homeFragment), route(Destination.Wrapped("es", Destination.Library)))
    }

    @Test
    fun aStatusesCardsOpenTheReviewOfThem() {
        val arguments = (route(Destination.Cards(false, 7, CardStatus.Learned, "ca", 5)) as NavTarget.Screen).also { assertEquals(R.id.reviewFragment, it.destinationId) }.arguments!!
        // Reads each argument by key in a fixed order; cardStatus is stored as the enum value
        // itself.
        assertEquals(listOf(false, 7, CardStatus.Learned, "ca", 5), listOf("isDailyReview", "lessonId", "cardStatus", "search", "count").map { arguments.get(it) })
    }

    @Test
    fun destinationsWithoutAScreenGoNowhere() {
        // Unknown, an empty Page and SelectPlaylist route to null rather than to a screen.
        assertNull(route(Destination.Unknown))
        assertNull(route(Destination.Page(null)))
        assertNull(route(Destination.SelectPlaylist(2)))
    }

    @Test
    fun webDestinationsOpenInTheBrowserFromTheHome() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.navGraphController.navigate(Destination.Chained("q", Destination.Web("https://example.org/a")))
        // Robolectric records every started intent, and nextStartedActivity returns the next one
        // in that record.
        val intent = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.org/a", intent.dataString)
    }
}
