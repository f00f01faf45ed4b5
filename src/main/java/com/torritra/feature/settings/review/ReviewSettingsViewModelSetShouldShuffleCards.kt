/*
 * Turns shuffle on or off for the current review screen without any confirmation step. It logs an
 * analytics event, writes the flag into the stored review-settings map, and then passes a
 * ShuffleCardsSettingUpdate to interceptSetting under the screen's own viewKey.
 */
package com.torritra.feature.settings.review

import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.torritra.core.model.user.ProfileSettingType
import com.torritra.feature.settings.ViewKeys
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import profilesettings.ShuffleCardsSettingUpdate
import settingskeys.toReviewSettingsKey

fun ReviewSettingsViewModel.setShouldShuffleCards(enabled: Boolean) {
    viewModelScope.launch {
        // Only these five screens get a label; any other viewKey, or null, puts a null string into
        // the bundle.
        val reviewEventName =
            when (viewKey) {
                ViewKeys.Flashcards -> "Flashcard Shuffle"
                ViewKeys.ReverseFlashcards -> "Reverse Flashcard Shuffle"
                ViewKeys.Cloze -> "Cloze Test Shuffle"
                ViewKeys.MultipleChoice -> "Multiple Choice Shuffle"
                ViewKeys.Dictation -> "Dictation Shuffle"
                else -> null
            }
        val bundle = Bundle()
        bundle.putString("setting changed", reviewEventName)
        analytics.logEvent("Review setting changed", bundle)
        // first() takes the stored map once, and the mutable copy keeps the other screens' entries
        // when it is saved back.
        val currentSettings = repository.reviewSettingsFlow().first().toMutableMap()
        val settingsKey = viewKey?.toReviewSettingsKey()?.name
        // A null viewKey stores the flag under an empty key.
        currentSettings.put(settingsKey ?: "", enabled)
        repository.saveReviewSettings(currentSettings)
        val type = ProfileSettingType()
        interceptSetting(
            type,
            viewKey,
            ShuffleCardsSettingUpdate(type, enabled)
        )
    }
}
