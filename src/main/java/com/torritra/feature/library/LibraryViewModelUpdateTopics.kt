/*
 * Refreshes topics for the current language, catching and discarding any exception.
 */
package com.torritra.feature.library

suspend fun LibraryViewModel.updateTopics() {
    try {
        topicsRepository.refreshTopics(userRepository.currentLanguageCode)
    } catch (e: Exception) {
        // Refresh failures are ignored
    }
}
