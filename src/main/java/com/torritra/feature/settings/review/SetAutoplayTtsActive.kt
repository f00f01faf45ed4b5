/*
 * Records an autoplay text-to-speech toggle for the current review view. It logs an analytics
 * event, stores the flag in a per-view map, then sends the same value as a profile setting update.
 * The map is read once with first(), changed locally and saved whole, so entries for other views
 * are kept.
 */
package com.torritra.feature.settings.review

import android.os.Bundle
import com.torritra.core.model.user.ProfileSettingType
import com.torritra.feature.settings.ViewKeys
import kotlinx.coroutines.flow.first
import mappers.ReviewSettingsKeysMapper
import updates.AutoplayTtsSettingUpdate

internal suspend fun ReviewSettingsViewModel.setAutoplayTTSActive(isActive: Boolean) {
    val bundle = Bundle().apply {
        putString(
            "setting changed",
            when (viewKey) {
                // Only these six views get a readable setting name; any other view logs null.
                ViewKeys.Flashcards -> "Flashcard Auto Text-to-Speech"
                ViewKeys.ReverseFlashcards -> "Reverse Flashcard Auto Text-to-Speech"
                ViewKeys.Cloze -> "Cloze Test Auto Text-to-Speech"
                ViewKeys.MultipleChoice -> "Multiple Choice Auto Text-to-Speech"
                ViewKeys.Dictation -> "Dictation Auto Text-to-Speech"
                ViewKeys.Speaking -> "Speaking Auto Text-to-Speech"
                else -> null
            }
        )
    }
    analytics.logEvent("Review setting changed", bundle)
    // Reading a copy before writing means only this view's entry changes.
    val autoplay = reviewSettingsRepository.autoplayTtsSettings().first().toMutableMap()
    // Falls back to an empty key when the view has no review settings key
    val savedKey =
        viewKey?.let { ReviewSettingsKeysMapper.map(it)?.name }.orEmpty()
    autoplay[savedKey] = isActive
    reviewSettingsRepository.saveAutoplayTtsSettings(autoplay)
    val setting = ProfileSettingType()
    val update = AutoplayTtsSettingUpdate(setting, isActive)
    updateProfileSetting(setting, viewKey, update)
}
