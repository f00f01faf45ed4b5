package com.torritra.feature.settings.review

import android.os.Bundle
import com.torritra.core.model.user.ProfileSettingType
import com.torritra.feature.settings.ViewKeys

/**
 * The course check gates the server update and analytics; when refused, Dictation is reported
 * through _courseDisabled instead.
 */
internal suspend fun ReviewSettingsViewModel.applyDictationActive(enabled: Boolean) {
    if (canChangeSettingForCourse(enabled)) {
        analyticsHelper.logEvent("Review setting changed", Bundle().apply { putString("setting changed", "Dictation Active") })
        val setting = ProfileSettingType()
        updateServerSetting(setting = setting, viewKey = ViewKeys.Dictation) { setting.dictationActive = enabled }
    } else {
        _courseDisabled.emit(ViewKeys.Dictation)
        return
    }
    // Written only when the course allowed the change, so local and server values stay alike.
    appPreferences.setDictationActive(enabled)
}
