/*
 * Declares four constants, in ordinal order Streak, StreakProgress, Lost, Future.
 */
package com.torritra.feature.statistics

enum class StreakCalendarType {
    Streak,
    StreakProgress,
    Lost,
    Future
}
