/*
 * Decides whether to show the active language's streak. A null streak leaves the current value
 * untouched; otherwise the value becomes the streak paired with the language, or null when it
 * should not be shown.
 */
package com.torritra.feature.library

import kotlinx.coroutines.flow.first
import com.torritra.core.model.language.StreakInfo
import com.torritra.core.common.util.DateUtils

internal suspend fun LibraryViewModel.updateLanguageStreak(streak: StreakInfo?) {
    if (streak != null) {
        val map = settingsStore.streakShownDates().first()
        val lastCheck = map[userSession.activeLanguage()]
        // Show the streak only when it was not already shown today for this language
        val isUpdate =
            streak.isActive && (
                lastCheck == null ||
                    lastCheck < DateUtils.today()
                ) &&
                streak.score > 5000.0

        // For example, an active streak scoring 6000 with no stored date is shown, while a score
        // of exactly 5000 is hidden.
        languageStreak.value = if (isUpdate) streak to userSession.activeLanguage() else null
    }
}
