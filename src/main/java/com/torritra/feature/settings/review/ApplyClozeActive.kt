/*
 * Toggles cloze tests in review settings. When canChangeSettingForCourse accepts the value, it
 * logs the change, pushes it to the server, then saves it locally.
 */
package com.torritra.feature.settings.review

import android.os.Bundle
import com.torritra.core.model.user.ProfileSettingType
import com.torritra.feature.settings.ViewKeys

internal suspend fun ReviewSettingsViewModel.applyClozeActive(enabled: Boolean) {
    if (canChangeSettingForCourse(enabled)) {
        analyticsHelper.logEvent("Review setting changed", Bundle().apply { putString("setting changed", "Cloze Test Active") })
        val setting = ProfileSettingType()
        // The lambda sets only clozeActive on a new ProfileSettingType, keyed to ViewKeys.Cloze.
        updateServerSetting(setting = setting, viewKey = ViewKeys.Cloze) { setting.clozeActive = enabled }
    } else {
        // On a rejected change, only ViewKeys.Cloze is emitted on _courseDisabled; nothing is
        // logged, sent or saved.
        _courseDisabled.emit(ViewKeys.Cloze)
        return
    }
    // Runs only when the change was allowed, so the stored value matches the server's.
    appPreferences.setClozeActive(enabled)
}
