/*
 * Passes the tap-to-page toggle straight to preferences, with no profile update.
 */
package com.torritra.feature.settings

suspend fun ReaderSettingsViewModel.setTapToPage(enabled: Boolean) {
    preferences.setTapToPage(enabled)
}
