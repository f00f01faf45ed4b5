/*
 * Decides when to show a rating prompt from the rating state kept in the store, and signals the UI
 * through two conflated channels exposed as flows. lessonCompleted counts a lesson and, when the
 * lesson was completed, calls tryToShowRatingsPopup, which picks a prompt variant or nothing from
 * the stored counters and dates. showRatingsPopup records the display before it emits. Each method
 * reads the state once with first() and writes the whole state back.
 */
package com.torritra.feature.reader.rating

import com.torritra.core.model.onboarding.RatingController
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import com.torritra.core.datastore.UtilStore as ProfileRepository
import com.torritra.core.common.util.DateUtils

class RatingsPopupDelegateImpl(
    val utilStore: ProfileRepository,
) : RatingsPopupDelegate {
    /**
     * Conflated, so an unread request is replaced by the newest one rather than queued; true asks
     * for the thumb variant.
     */
    val popupChannel = Channel<Boolean>(Channel.CONFLATED)
    override val popupFlow: Flow<Boolean> = popupChannel.receiveAsFlow()

    val thumbChannel = Channel<Boolean>(Channel.CONFLATED)
    override val thumbFlow: Flow<Boolean> = thumbChannel.receiveAsFlow()

    override fun setThumbSelected(thumbUp: Boolean) {
        thumbChannel.trySend(thumbUp)
    }

    override suspend fun lessonCompleted(completed: Boolean) {
        val util = utilStore.ratingControllerFlow().first()
        util.lessonsCompleted++
        utilStore.updateRatingController(util)
        if (completed) {
            tryToShowRatingsPopup()
        }
    }

    override suspend fun tryToShowRatingsPopup() {
        var util = utilStore.ratingControllerFlow().first()
        utilStore.updateRatingController(util)
        // After a year without a positive response, start the rating cycle over
        if (DateUtils.daysSince(util.firstDisplayDate) >= 366 && !util.lastResponseIsYes) {
            // The reset returns without showing anything, so the new cycle starts on a later call.
            util = RatingController()
            utilStore.updateRatingController(util)
            return
        }
        // lessonCompleted increments the count before this check, so only a first completed lesson
        // with no earlier prompt gets the thumb variant.
        if (util.lessonsCompleted == 1 && util.displayCount == 0) {
            showRatingsPopup(isThumbVersion = true)
            return
        } else if (util.lastResponseIsYes) {
            // Display nothing, don't show popup again.
            return
        } else if (DateUtils.daysSince(util.firstDisplayDate) >= 7 &&
            util.displayCount == 1 &&
            util.lessonsCompleted >= 5
        ) {
            showRatingsPopup(isThumbVersion = false)
            return
        } else if (DateUtils.daysSince(util.lastDisplayDate) >= 7 &&
            util.displayCount == 2 &&
            util.lessonsCompleted >= 10
        ) {
            showRatingsPopup(isThumbVersion = false)
            return
        } else if (DateUtils.daysSince(util.lastDisplayDate) >= 31) {
            showRatingsPopup(isThumbVersion = false)
            return
        } else {
            // Display nothing yet. Not enough criteria met for showing it again.
            return
        }
    }

    suspend fun showRatingsPopup(isThumbVersion: Boolean) {
        val util = utilStore.ratingControllerFlow().first()
        // Zero means the prompt has never been shown, so the first display date is set only once
        // and anchors the 7-day and 366-day checks.
        if (util.firstDisplayDate == (0).toLong()) {
            util.firstDisplayDate = DateUtils.now()
        }
        util.lastDisplayDate = DateUtils.now()
        util.displayCount++
        utilStore.updateRatingController(util)
        // The state is saved before emitting, and send never suspends on a conflated channel.
        popupChannel.send(isThumbVersion)
    }

    override suspend fun feedbackResponse(isYesResponse: Boolean) {
        val util = utilStore.ratingControllerFlow().first()
        // A yes makes tryToShowRatingsPopup return early every time, and the yearly reset also
        // requires a non-yes answer.
        util.lastResponseIsYes = isYesResponse
        utilStore.updateRatingController(util)
    }
}

@Module
@InstallIn(SingletonComponent::class)
object RatingsPopupModule {
    @Provides
    @Singleton
    fun ratingsPopupDelegate(utilStore: ProfileRepository): RatingsPopupDelegate = RatingsPopupDelegateImpl(utilStore)
}
