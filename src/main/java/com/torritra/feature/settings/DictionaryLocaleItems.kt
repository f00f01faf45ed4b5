/*
 * Turns the dictionary locales the profile lacks into add-language rows, sorted by display name,
 * and returns them as a mutable list.
 */
package com.torritra.feature.settings

import com.torritra.core.model.language.DictionaryLocale
import com.torritra.core.model.user.Profile
import com.torritra.core.common.util.LanguageUtils as LocaleNames

fun SettingsSelectionViewModel.dictionaryLocaleItems(
    locales: List<DictionaryLocale>,
    profile: Profile
): MutableList<SettingsSelectionItem.Item> {
    // Membership is checked against each locale's code, so the saved entries must be codes for a
    // locale to be filtered out.
    val saved = profile.addedDictionaryLocales

    // Only offer locales the user has not added yet
    return locales
        .filterNot { saved.contains(it.code) }
        .sortedWith(DictionaryLocaleNameComparator(this))
        .map {
            // Text and value both hold the display name, not the locale code; order stays 0
            // because the list is already sorted above.
            SettingsSelectionItem.Item(
                key = ViewKeys.AddDictionaryLanguage,
                text = LocaleNames.getDisplayName(
                    context,
                    it.code
                ),
                value = LocaleNames.getDisplayName(
                    context,
                    it.code
                ),
                isSelected = false,
                order = 0
            )
        }
        .toMutableList()
}
