package com.torritra.feature.settings

import androidx.annotation.StringRes

/** A row of the reader settings' dictionary languages ([ReaderSettingsViewModel.dictionaryItems]). */
sealed class AdapterItem {
    data class DescriptionText(@StringRes val text: Int) : AdapterItem()

    /** A language that the user takes meanings in; a tap takes it off. */
    data class LanguageDictionary(val title: String, val locale: String, val type: ViewKeys) : AdapterItem()

    /** Opens the choice of [type]. */
    data class RegularText(@StringRes val title: Int, @StringRes val desc: Int, val type: ViewKeys) : AdapterItem()

    object LineSeparator : AdapterItem()

    /** The row of the sheet that shows it. */
    fun toSettingsItem(): SettingsItem = when (this) {
        is DescriptionText -> SettingsItem.Header(text)
        is LanguageDictionary -> SettingsItem.Option(R.string.dictionaries_locale_title, 0, type, title, locale, 0)
        is RegularText -> SettingsItem.Selection(title, desc, type, "")
        LineSeparator -> SettingsItem.Divider
    }
}
