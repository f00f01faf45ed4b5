/*
 * Builds the language section of the reader settings list for the profile's language and emits it
 * once through the collector. If the reader does not support the language, an empty list is
 * emitted, so the section shows no rows. Otherwise the section starts with a header and an
 * optional spaces-between-words switch. Each matching language then adds a script dropdown, the
 * transliteration status switch from addTypeSettings, and a token script dropdown. Every row reads
 * the view model's current values when it is built, so the list is a snapshot and must be rebuilt
 * to show later changes.
 */
package com.torritra.feature.settings

import com.torritra.core.model.LanguageLearn
import com.torritra.core.model.user.Profile
import kotlinx.coroutines.flow.FlowCollector
import languages.canShowSpacesBetweenWords
import languages.isSupportedByReader
import languages.isSupportedWithRomaji

internal suspend fun ReaderSettingsViewModel.languageItems(
    collector: FlowCollector<List<Any>>,
    profile: Profile,
) {
    // The when reduces to isSupportedByReader(), and this single check decides whether any rows
    // are built at all.
    val results = if (when {
            profile.language.isSupportedByReader() -> true
            else -> false
        }
    ) {
        val itemsList = mutableListOf<Any>()
        itemsList.add(PageAdapter.Header(2132084053))
        // The divider is added only together with the spaces switch. Languages without that switch
        // get no divider after the header.
        if (profile.language.canShowSpacesBetweenWords()) {
            itemsList.add(
                PageAdapter.Switch(
                    title = 2132083973,
                    description = 2132083794,
                    isChecked = showSpacesBetweenWords.value,
                    viewKey = ViewKeys.ShowSpacesBetweenWords,
                    false,
                )
            )
            itemsList.add(PageAdapter.Divider)
        }
        // The language checks are separate ifs, not an else chain. Nothing stops more than one
        // group from being added, for example if a language equals one of these codes and also
        // passes isSupportedWithRomaji.
        if (profile.language == LanguageLearn.Mandarin.code) {
            itemsList.add(
                PageAdapter.Dropdown(
                    title = 2132084083,
                    description = 2132083794,
                    viewKey = ViewKeys.ChineseType,
                    value = chineseType.value,
                )
            )
            // This sits between the script dropdown and the token dropdown. With chineseType
            // "Off", the rows are the script dropdown and then the token dropdown, with no status
            // switch between them.
            addTypeSettings(
                chineseType.value,
                itemsList
            )
            itemsList.add(
                PageAdapter.Dropdown(
                    title = 2132084084,
                    description = 2132083794,
                    viewKey = ViewKeys.TokenChineseType,
                    value = tokenChineseType.value,
                )
            )
        }
        if (profile.language == LanguageLearn.Japanese.code) {
            itemsList.add(
                PageAdapter.Dropdown(
                    title = 2132084083,
                    description = 2132083794,
                    viewKey = ViewKeys.JapaneseType,
                    value = japaneseType.value,
                )
            )
            addTypeSettings(
                japaneseType.value,
                itemsList
            )
            itemsList.add(
                PageAdapter.Dropdown(
                    title = 2132084084,
                    description = 2132083794,
                    viewKey = ViewKeys.TokenJapaneseType,
                    value = tokenJapaneseType.value,
                )
            )
        }
        if (profile.language == LanguageLearn.ChineseTraditional.code) {
            itemsList.add(
                PageAdapter.Dropdown(
                    title = 2132084083,
                    description = 2132083794,
                    viewKey = ViewKeys.ChineseTraditionType,
                    value = chineseTraditionType.value,
                )
            )
            addTypeSettings(
                chineseTraditionType.value,
                itemsList
            )
            itemsList.add(
                PageAdapter.Dropdown(
                    title = 2132084084,
                    description = 2132083794,
                    viewKey = ViewKeys.TokenChineseTraditionType,
                    value = tokenChineseTraditionType.value,
                )
            )
        }
        if (profile.language == LanguageLearn.Cantonese.code) {
            itemsList.add(
                PageAdapter.Dropdown(
                    title = 2132084083,
                    description = 2132083794,
                    viewKey = ViewKeys.CantoneseType,
                    value = cantoneseType.value,
                )
            )
            addTypeSettings(
                cantoneseType.value,
                itemsList
            )
            itemsList.add(
                PageAdapter.Dropdown(
                    title = 2132084084,
                    description = 2132083794,
                    viewKey = ViewKeys.TokenCantoneseType,
                    value = tokenCantoneseType.value,
                )
            )
        }
        // This is a capability check rather than a match against one code, so it can add the Latin
        // group for several languages.
        if (profile.language.isSupportedWithRomaji()) {
            itemsList.add(
                PageAdapter.Dropdown(
                    title = 2132084083,
                    description = 2132083794,
                    viewKey = ViewKeys.LatinType,
                    value = latinType.value,
                )
            )
            addTypeSettings(
                latinType.value,
                itemsList
            )
            itemsList.add(
                PageAdapter.Dropdown(
                    title = 2132084084,
                    description = 2132083794,
                    viewKey = ViewKeys.TokenLatinType,
                    value = tokenLatinType.value,
                )
            )
        }
        itemsList
    } else {
        // Because List is covariant, emptyList<Nothing>() fits List<Any>. An unsupported language
        // therefore still emits, just with no rows.
        emptyList<Nothing>()
    }
    // There is exactly one emit per call, with either the built rows or the empty list.
    collector.emit(results)
}

/**
 * The settings of the script [type] chosen above them: a shown script (not "Off") can take the
 * words' status colours.
 */
private fun ReaderSettingsViewModel.addTypeSettings(type: String, itemsList: MutableList<Any>) {
    // The comparison is exact and case-sensitive, so a value such as "off" would still add the
    // switch.
    if (type == "Off") return
    itemsList.add(
        PageAdapter.Switch(
            title = R.string.reader_settings_transliteration_status,
            description = 2132083794,
            isChecked = transliterationStatus.value,
            viewKey = ViewKeys.TransliterationStatus,
            false,
        )
    )
}
