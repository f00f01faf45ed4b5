/*
 * Tests RatingsPopupDelegateImpl over a UtilStoreImpl on the Robolectric application, with the
 * stored RatingController reset to its defaults before each test. Tests call lessonCompleted and
 * feedbackResponse, then read popupFlow with a short timeout: true for the first ask, false for
 * the later one and null when nothing is emitted. The passing of days is simulated by rewriting
 * firstDisplayDate or lastDisplayDate in the store.
 */
package com.torritra.feature.reader.rating

import com.torritra.core.datastore.UtilStoreImpl
import com.torritra.core.model.onboarding.RatingController
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

/** When the rating popup asks, as the lessons completed and the days since it last asked allow. */
@RunWith(RobolectricTestRunner::class)
class RatingsPopupDelegateTest {
    private val store = UtilStoreImpl(RuntimeEnvironment.getApplication())
    private val delegate = RatingsPopupDelegateImpl(store)

    @Before
    fun clear() = runBlocking { store.updateRatingController(RatingController()) }

    /**
     * Waits 300 ms for an emission; null means the delegate asked for no popup in that time.
     */
    private suspend fun shown() = withTimeoutOrNull(300) { delegate.popupFlow.first() }

    /**
     * Epoch milliseconds the given number of days before now, matching how the controller's dates
     * are written here.
     */
    private fun daysAgo(days: Long) = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)

    @Test
    fun theFirstLessonAsksForAThumbTheFifthAWeekLaterForARatingAndAYesEndsIt() = runBlocking {
        delegate.lessonCompleted(true)
        assertEquals(true, withTimeout(5_000) { delegate.popupFlow.first() })
        repeat(4) { delegate.lessonCompleted(true) }
        assertNull(shown())

        // Moves the first display 8 days back, so the next completion falls more than a week after
        // it.
        store.updateRatingController(store.ratingControllerFlow().first().copy(firstDisplayDate = daysAgo(8)))
        delegate.lessonCompleted(true)
        assertEquals(false, shown())
        // Two displays so far: the first lesson's and this one.
        assertEquals(2, store.ratingControllerFlow().first().displayCount)

        delegate.feedbackResponse(true)
        // After a yes, even 40 days since the last display bring no popup.
        store.updateRatingController(store.ratingControllerFlow().first().copy(lastDisplayDate = daysAgo(40)))
        delegate.lessonCompleted(true)
        assertNull(shown())
    }

    @Test
    fun aYearWithoutAYesStartsTheCycleOver() = runBlocking {
        // The first display lies over a year back with no yes given, so the next completion resets
        // the stored controller to its defaults and shows nothing.
        store.updateRatingController(RatingController(firstDisplayDate = daysAgo(400), lastDisplayDate = daysAgo(40), displayCount = 3, lessonsCompleted = 30))
        delegate.lessonCompleted(true)
        assertNull(shown())
        assertEquals(RatingController(), store.ratingControllerFlow().first())
    }
}
