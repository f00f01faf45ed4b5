/*
 * Toggles flashcards in review settings. If canChangeSettingForCourse accepts the value, it logs
 * the change and sends it to the server, then stores it in appPreferences.
 */
package com.torritra.feature.settings.review

import android.os.Bundle
import com.torritra.core.model.user.ProfileSettingType
import com.torritra.feature.settings.ViewKeys

internal suspend fun ReviewSettingsViewModel.applyFlashCardActive(enabled: Boolean) {
    if (canChangeSettingForCourse(enabled)) {
        analyticsHelper.logEvent("Review setting changed", Bundle().apply { putString("setting changed", "Flashcard Active") })
        val setting = ProfileSettingType()
        // The lambda sets only flashcardActive on a new ProfileSettingType, keyed to
        // ViewKeys.Flashcards.
        updateServerSetting(setting = setting, viewKey = ViewKeys.Flashcards) { setting.flashcardActive = enabled }
    } else {
        _courseDisabled.emit(ViewKeys.Flashcards)
        return
    }
    // Applied only after the server attempt, not after the disabled emit.
    appPreferences.setFlashcardActive(enabled)
}
