/*
 * Handles the reverse-flashcard toggle, gated by updateFlashCardReverseActive: on true it logs an
 * analytics event, updates the profile setting and then writes the repository.
 */
package com.torritra.feature.settings.review

import androidx.core.os.bundleOf
import com.torritra.core.model.user.ProfileSettingType
import com.torritra.feature.settings.ViewKeys

internal suspend fun ReviewSettingsViewModel.setIsFlashCardReverseActive(enabled: Boolean) {
    if (updateFlashCardReverseActive(enabled)) {
        analytics.logEvent(
            "Review setting changed",
            bundleOf("setting changed" to "Reverse Flashcard Active")
        )
        updateProfileSetting(
            type = ProfileSettingType(),
            viewKey = ViewKeys.ReverseFlashcards,
            update = { enabled }
        )
    } else {
        // A false result skips logging and both writes; only the ReverseFlashcards key is emitted
        // to viewKeysFlow.
        viewKeysFlow.emit(ViewKeys.ReverseFlashcards)
        return
    }
    // Runs only when the change was accepted, so a refused value is not written.
    repository.setFlashCardReverseActive(enabled)
}
