package com.torritra.core.achievements

/** The daily goals that a user can set: the coins a day that each asks for. */
enum class DailyGoal(val coins: Int, val title: String, val description: String) {
    Casual(25, "Casual", "A few minutes a day"),
    Steady(50, "Steady", "A lesson a day"),
    Intense(100, "Intense", "Several lessons a day"),
    Insane(200, "Insane", "Reading all day long");

    /** The coins a day that the goal asks for, as the lesson's stats show it. */
    val value: Int get() = coins
}
