/*
 * Saves the flag locally, puts it into the profile as webReaderSettingsPagingMovesToKnown, then
 * records the change as an analytics event.
 */
package com.torritra.feature.settings

import com.torritra.core.analytics.data.LqAnalyticsValues.ValueOnOrNot
import com.torritra.core.model.user.ProfileSettings

internal suspend fun ReaderSettingsViewModel.setMoveBlueWordsToKnown(enabled: Boolean) {
    preferences.setMoveBlueWordsToKnown(enabled)
    profileRepository.updateProfileSettings(
        ProfileSettings(
            webReaderSettingsPagingMovesToKnown = enabled
        )
    )

    // This runs only after both calls above return, so if either throws, no event is logged; true
    // is sent as the value of ValueOnOrNot.Yes and false as that of No.
    analytics.logEvent(
        "Reader setting changed",
        analytics.buildProperties(
            "paging_moves_to_known",
            "${(if (enabled) ValueOnOrNot.Yes else ValueOnOrNot.No).value}"
        )
    )
}
