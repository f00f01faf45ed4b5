// Part of the analytics stand-in (see AnalyticsTracker): what a "lesson engaged" event measures.
package com.torritra.core.analytics.data.modules

enum class LessonEngagedDataType(val value: String) {
    CoinsEarned("coins earned"),
    TimesRead("times read"),
    WordCount("word count"),
}
