package com.torritra.core.data.repository

import com.torritra.core.achievements.MilestonesController
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.model.milestones.DailyGoalMet
import com.torritra.core.model.milestones.GoalMetType
import com.torritra.core.model.milestones.Milestone
import com.torritra.core.model.milestones.MilestoneEvent
import com.torritra.core.network.ApiService
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/** The milestones and daily goals that the user passes: fetched from the server, announced through the milestones controller. */
class MilestonesRepository @Inject constructor(
    private val api: ApiService,
    private val profileStore: ProfileStore,
    private val milestonesController: MilestonesController,
) {
    fun milestones(): Flow<MilestoneEvent> = milestonesController.milestoneFlow

    /** Asks the server for the milestones passed today in [language]; the controller announces those not seen yet. */
    suspend fun refreshMilestones(language: String) {
        val pending = api.milestones(language).milestones.orEmpty()
        milestonesController.addMilestones(pending.map { milestone ->
            val day = milestone.getDailyScoreDay()
            if (day != null) {
                MilestoneEvent(GoalMetType.DailyGoal, DailyGoalMet(day, milestone.goal, milestone.goal, 0, false, milestone.slug))
            } else {
                MilestoneEvent(GoalMetType.Milestone, Milestone(language, milestone.slug, milestone.goal, milestone.stat.orEmpty()))
            }
        })
    }

    /** After a change that may pass a milestone, such as words moved to known, in the active language. */
    suspend fun checkAchievements() = refreshMilestones(profileStore.activeLanguage())

    /** The [milestone] was shown and closed, or met: it isn't announced again, and the next one is. */
    fun dismissMilestone(milestone: MilestoneEvent) = milestonesController.dismissMilestone(milestone)
}
