package com.torritra.feature.library

private suspend fun LibraryViewModel.timezoneCheck() {
    // Called as a suspend step, so the caller waits for the check to finish.
    userSession.checkTimezone()
}
