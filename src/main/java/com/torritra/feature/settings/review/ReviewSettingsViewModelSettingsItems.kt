/*
 * Builds the settings rows for one review screen from the current values of the view model's
 * settings flows. The Preferences section holds shuffle and autoplay toggles, plus a front
 * transliteration row on Multiple Choice. The Back section holds a status-bar toggle and, for
 * languages with transliteration, a back transliteration row. Values are read synchronously from
 * flow.value, so the list shows state at call time and must be rebuilt to reflect changes.
 * transliterationLabel turns each stored mode into its display text.
 */
package com.torritra.feature.settings.review

import com.torritra.feature.settings.R
import com.torritra.feature.settings.SettingsItem
import com.torritra.feature.settings.SettingsItem.Header
import com.torritra.feature.settings.SettingsItem.Selection
import com.torritra.feature.settings.SettingsItem.Toggle
import com.torritra.feature.settings.ViewKeys
import languages.hasTransliteration
import settingskeys.toReviewSettingsKey
import java.util.Locale

fun ReviewSettingsViewModel.buildSettingsList(): List<SettingsItem> {
    val items = mutableListOf<SettingsItem>()
    items.add(Header(R.string.preferences))
    val shuffleMap = shuffleSettings.flow.value
    val shuffleKey = viewKey?.toReviewSettingsKey()?.name
    // With no entry for this screen, shuffle defaults to off, while autoplay below defaults to on.
    val shuffleValue = shuffleMap?.get(shuffleKey) ?: false
    items.add(Toggle(R.string.settings_shuffle_title, R.string.settings_summary, shuffleValue, ViewKeys.ShuffleCards, false))
    val autoplayMap = autoplaySettings.flow.value
    val autoplayKey = viewKey?.toReviewSettingsKey()?.name
    val autoplayValue = autoplayMap?.get(autoplayKey) ?: true
    items.add(Toggle(R.string.settings_autoplay_title, R.string.settings_summary, autoplayValue, ViewKeys.AutoplayTTS, false))
    // Both conditions must hold; the stored value is looked up under a fixed key name rather than
    // one derived from viewKey.
    if (viewKey == ViewKeys.MultipleChoice && userSession.currentLanguage().hasTransliteration) {
        items.add(Header(R.string.flashcards_front))
        val valueRes =
            transliterationLabel(
                transliterationSettings.flow.value,
                "MultipleChoiceFrontTransliteration"
            )
        items.add(
            SettingsItem.Selection(
                title = R.string.settings_transliteration_title,
                summary = R.string.settings_summary,
                key = ViewKeys.MultipleChoiceFrontTransliteration,
                valueText = valueRes
            )
        )
    }
    items.add(Header(R.string.flashcards_back))
    val backStatusMap = backStatusSettings.flow.value
    val backStatusKey = viewKey?.toReviewSettingsKey()?.name
    // The back status bar defaults to off when no entry exists.
    val backStatusValue = backStatusMap?.get(backStatusKey) ?: false
    items.add(Toggle(R.string.settings_status_title, R.string.settings_summary, backStatusValue, ViewKeys.BackStatusBar, false))
    if (userSession.currentLanguage().hasTransliteration) {
        val key =
            when (viewKey) {
                ViewKeys.Flashcards -> ViewKeys.FlashcardsBackTransliteration
                ViewKeys.ReverseFlashcards -> ViewKeys.ReverseFlashcardsBackTransliteration
                ViewKeys.Cloze -> ViewKeys.ClozeBackTransliteration
                ViewKeys.MultipleChoice -> ViewKeys.MultipleChoiceBackTransliteration
                ViewKeys.Dictation -> ViewKeys.DictationChoiceBackTransliteration
                else -> ViewKeys.ClozeBackTransliteration
            }
        // The value is looked up by the key's name; for example, the Flashcards screen reads the
        // entry stored as FlashcardsBackTransliteration.
        val layoutRes = transliterationLabel(transliterationSettings.flow.value, key.name)
        // Screens without their own back key fall back to the Cloze key, so the row still has a
        // key to act on, and shows that key's value.
        items.add(Selection(R.string.settings_transliteration_title, R.string.settings_summary, key, valueText = layoutRes))
    }
    return items
}

// Stored transliteration mode with its first letter capitalized, or "Off" when none is set.
private fun transliterationLabel(values: Map<String, String>?, key: String?): String {
    // A null map or an absent key gives "Off"; otherwise, for example, a stored "latin" becomes
    // "Latin".
    val value = values?.get(key) ?: return "Off"
    // Locale.ROOT keeps the capitalisation the same whatever the device locale is.
    return value.replaceFirstChar { it.uppercase(Locale.ROOT) }
}
