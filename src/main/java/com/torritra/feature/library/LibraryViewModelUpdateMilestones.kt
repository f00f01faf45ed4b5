/*
 * Refreshes milestones for the current language; any thrown exception is caught and dropped.
 */
package com.torritra.feature.library

suspend fun LibraryViewModel.updateMilestones() {
    try {
        milestonesRepository.refreshMilestones(userRepository.currentLanguageCode)
    } catch (e: Exception) {
        // Refresh failures are ignored
    }
}
