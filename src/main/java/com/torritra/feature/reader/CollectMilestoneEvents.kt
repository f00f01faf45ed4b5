/*
 * Turns each milestone event from the view model into a delayed reaction that runs after 500 ms,
 * and only if the reader is still resumed. It either shows an in-app notification or the streak
 * challenge, or records the milestone by its slug. The branch is chosen by isStatsActiveIntent as
 * read when the delayed block fires, not when the event arrived.
 */
package com.torritra.feature.reader

import androidx.lifecycle.Lifecycle
import com.torritra.core.model.milestones.DailyGoalMet
import com.torritra.core.model.milestones.GoalMetType
import com.torritra.core.model.milestones.Milestone
import com.torritra.core.model.notification.InAppNotificationType
import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.model.notification.InAppNotification

internal suspend fun collectMilestoneEvents(fragment: ReaderFragment) {
    fragment.viewModel.milestoneEvents.collectLatest { notification ->
        fragment.requireView().postDelayed(
            {
                if (fragment.lifecycle.currentState == Lifecycle.State.RESUMED) {
                    val isStatsActiveIntent = fragment.viewModel.isStatsActiveIntent.value
                    if (isStatsActiveIntent) {
                        // Nothing is shown until lessonsOpened exceeds 1, so with the default 0 or
                        // a stored 1 the event is dropped.
                        if (fragment.appPreferences.sharedPreferences.getInt("lessonsOpened", 0) > 1) {
                            when (notification.type) {
                                GoalMetType.DailyGoal, GoalMetType.StreakMilestone -> {
                                    // The cast assumes these two types always carry a DailyGoalMet
                                    // payload.
                                    val goal = notification.payload as DailyGoalMet
                                    val model = fragment.viewModel
                                    model.showDailyGoalNotification(goal)
                                }
                                GoalMetType.Milestone -> {
                                    val milestone = notification.payload as Milestone
                                    fragment.viewModel.notificationDelegate.showNotification(
                                        InAppNotification(
                                            InAppNotificationType.Milestone,
                                            milestone = milestone,
                                        ),
                                    )
                                }
                                GoalMetType.StreakChallenge -> {
                                    fragment.viewModel.showStreakChallenge.value = true
                                }
                            }
                        }
                    } else {
                        // Any other payload type yields an empty slug, which is still passed on.
                        val slug = when (val event = notification.payload) {
                            is DailyGoalMet -> event.slug
                            is Milestone -> event.slug
                            else -> ""
                        }
                        val model = fragment.viewModel
                        model.meetMilestone(slug)
                    }
                }
            },
            500,
        )
    }
}
