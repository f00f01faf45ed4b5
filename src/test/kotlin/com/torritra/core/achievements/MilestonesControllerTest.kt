/*
 * The test drives the milestones controller that AchievementsModule builds, giving it a session
 * whose language comes from a MutableStateFlow the test can change. Milestones are added in a
 * list, read one at a time from milestoneFlow, and dismissed in turn. Once dismissed, a milestone
 * is not announced again for the same language, and changing the language makes it announceable
 * again.
 */
package com.torritra.core.achievements

import com.torritra.core.model.milestones.DailyGoalMet
import com.torritra.core.model.milestones.GoalMetType
import com.torritra.core.model.milestones.Milestone
import com.torritra.core.model.milestones.MilestoneEvent
import com.torritra.core.session.UserSessionViewModelDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Test

/** Milestones announced by the controller that the app's module provides. */
class MilestonesControllerTest {
    private val language = MutableStateFlow("es")
    /**
     * The language members read the `language` flow, so setting it switches the session's
     * language. The user id is fixed at 1, and the other members return empty flows, an empty name
     * or Unit.
     */
    private val session = object : UserSessionViewModelDelegate {
        override val currentLanguageCode get() = language.value
        override val currentUserId = 1
        override val currentLanguageFlow = language
        override fun observeProfile() = kotlinx.coroutines.flow.emptyFlow<com.torritra.core.model.user.Profile>()
        override suspend fun saveProfile(profile: com.torritra.core.model.user.Profile) = Unit
        override fun accountFlow() = kotlinx.coroutines.flow.emptyFlow<com.torritra.core.model.user.ProfileAccount>()
        override fun username() = ""
        override suspend fun signOut() = Unit
    }
    /**
     * With Dispatchers.Unconfined, coroutines the controller launches start at once on the calling
     * thread, up to their first suspension.
     */
    private val controller = AchievementsModule.milestonesController(session, NotificationsControllerImpl(), CoroutineScope(Dispatchers.Unconfined))
    private val words = MilestoneEvent(GoalMetType.Milestone, Milestone("es", "known-words-100", 100, "knownWords"))
    private val goal = MilestoneEvent(GoalMetType.DailyGoal, DailyGoalMet("2026-12-01", 50, 50, 1, false, "daily-goal"))

    @Test
    fun milestonesAreAnnouncedOneAtATimeAndOnceEachUntilTheLanguageChanges() = runBlocking {
        controller.addMilestones(listOf(words, goal))
        // The first milestone of the list comes first, and the second is only offered after the
        // first is dismissed.
        assertEquals(words, controller.milestoneFlow.first())
        controller.isDisplaying.value = true
        controller.dismissMilestone(words)
        assertEquals(goal, controller.milestoneFlow.first())
        controller.dismissMilestone(goal)

        controller.addMilestones(listOf(words))
        // withTimeoutOrNull returns null when nothing is emitted within 200 ms, so null shows the
        // dismissed milestone was not offered again.
        assertEquals(null, withTimeoutOrNull(200) { controller.milestoneFlow.first() })
        // Another language forgets what was seen.
        language.value = "fr"
        controller.addMilestones(listOf(words))
        // After the change to "fr", the same event is emitted again.
        assertEquals(words, controller.milestoneFlow.first())
    }
}
