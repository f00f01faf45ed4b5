/*
 * Enumerates four kinds of met goal, carrying no extra data.
 */
package com.torritra.core.model.milestones

enum class GoalMetType {
    DailyGoal,
    Milestone,
    StreakMilestone,
    StreakChallenge
}
