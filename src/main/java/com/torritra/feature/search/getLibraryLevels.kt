/*
 * Finds the enabled level range for the current language from the saved level filters. With no
 * filters for that language, it returns the full range from Beginner1 to Advanced2.
 */
package com.torritra.feature.search

import com.torritra.core.model.LearningLevel
import kotlinx.coroutines.flow.first

suspend fun SearchViewModel.getLibraryLevels(): Pair<LearningLevel, LearningLevel> {
    val savedFilters = levelFilterStore.feedLevels().first()
    val langFilter = savedFilters[userSession.currentLanguageCode]
    return if (langFilter != null) {
        var startLevel = LearningLevel.Beginner1
        var endLevel = LearningLevel.Advanced2
        // Move both ends inwards until each lands on a level that is not disabled
        while (langFilter[startLevel] == false || langFilter[endLevel] == false) {
            // Only an explicit false moves an end, so a level missing from the map counts as
            // enabled and stops that end. For example, if Beginner1 is false and Advanced2 is
            // absent, the result is Beginner2 to Advanced2.
            if (langFilter[startLevel] == false) {
                startLevel = LearningLevel.values()[startLevel.ordinal + 1]
            }
            if (langFilter[endLevel] == false) {
                endLevel = LearningLevel.values()[endLevel.ordinal - 1]
            }
        }
        Pair(startLevel, endLevel)
    } else {
        Pair(LearningLevel.Beginner1, LearningLevel.Advanced2)
    }
}
