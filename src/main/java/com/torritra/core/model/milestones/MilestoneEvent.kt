package com.torritra.core.model.milestones

/** A goal met, to be announced: its kind and what was met (a Milestone or a DailyGoalMet). */
data class MilestoneEvent(val type: GoalMetType, val payload: Any?)
