/*
 * Returns the pair's Int with the stats when both inputs are non-null, the stats language equals
 * the pair's String and repair is allowed, and otherwise returns null.
 */
package com.torritra.feature.library

import com.torritra.core.model.language.LanguageStudyStats

private fun showRepairStreak(
    languageStudyStats: LanguageStudyStats?,
    studyTimeAndRepairs: Pair<Int, String>?,
    canRepairStreak: Boolean
) = if (
    languageStudyStats != null
    && studyTimeAndRepairs != null
    && languageStudyStats.language == studyTimeAndRepairs.second
    && canRepairStreak
) {
    studyTimeAndRepairs.first to languageStudyStats
} else {
    null
}
