package com.torritra.feature.onboarding.dailygoal

import com.torritra.core.model.LearningLevel

/** The words a day that each daily goal means for learners of [languages] at [level]. */
data class DailyGoalData(
    val languages: List<String>,
    val level: LearningLevel,
    val casual: String,
    val steady: String,
    val intense: String,
    val insane: String,
)

/** No table of targets per language and level ships with the app: the screen's defaults apply. */
val allDailyGoalData: List<DailyGoalData> = emptyList()
