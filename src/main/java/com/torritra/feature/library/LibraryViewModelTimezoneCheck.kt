/*
 * Runs the user session's timezone check from the view model.
 */
package com.torritra.feature.library

internal suspend fun LibraryViewModel.timezoneCheck() {
    userSession.checkTimezone()
}
