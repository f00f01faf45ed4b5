/*
 * Refreshes notices for the current language, catching and discarding any exception.
 */
package com.torritra.feature.library

suspend fun LibraryViewModel.updateNotices() {
    try {
        noticesRepository.refreshNotices(userRepository.currentLanguageCode)
    } catch (e: Exception) {
        // Refresh failures are ignored
    }
}
