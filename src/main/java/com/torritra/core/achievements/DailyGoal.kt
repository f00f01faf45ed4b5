package com.torritra.core.achievements

import androidx.annotation.StringRes
import com.torritra.R

/** The daily goals that a user can set: the coins a day that each asks for, and about how many minutes of reading. */
enum class DailyGoal(val coins: Int, val title: String, val description: String, @StringRes val desc: Int, val mins: Int) {
    Casual(25, "Casual", "A few minutes a day", R.string.daily_goal_casual, 10),
    Steady(50, "Steady", "A lesson a day", R.string.daily_goal_steady, 20),
    Intense(100, "Intense", "Several lessons a day", R.string.daily_goal_intense, 40),
    Insane(200, "Insane", "Reading all day long", R.string.daily_goal_insane, 80);

    /** The coins a day that the goal asks for, as the lesson's stats show it. */
    val value: Int get() = coins
}
