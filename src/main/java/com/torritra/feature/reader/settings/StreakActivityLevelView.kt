package com.torritra.feature.reader.settings

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The day's score against the daily goal, and the activity level, in the review menu. */
class StreakActivityLevelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {
    fun setStats(score: Int, dailyGoal: Int, activityLevel: Int) {
        text = "$score/$dailyGoal · $activityLevel"
    }
}
