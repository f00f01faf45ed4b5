/*
 * Emits the variant choices for the current learning language as selection rows. Two resource
 * arrays are picked by the same ordered conditions, one giving the row labels and one the row
 * types, and their entries are paired by position. A row is selected when its type matches,
 * ignoring case, the variant stored for this screen's key in the user manager.
 */
package com.torritra.feature.settings

import com.torritra.core.model.LanguageLearn
import kotlinx.coroutines.flow.FlowCollector
import languages.isVariantLanguage
import variants.variantLanguageCode

suspend fun SettingsSelectionViewModel.languageVariantItems(
    collector: FlowCollector<List<SettingsSelectionItem>>,
) {
    // The variant-language test comes first, so it wins over the named-language checks; any other
    // language gets an empty array, and the emitted list is then empty.
    val testType =
        when {
            isVariantLanguage(bindings.currentLanguage()) -> {
                context.resources.getStringArray(R.array.test_id_google)
            }

            bindings.currentLanguage() == LanguageLearn.Cantonese.code -> {
                context.resources.getStringArray(R.array.test_id_baidu_cantonese)
            }

            bindings.currentLanguage() == LanguageLearn.Japanese.code -> {
                context.resources.getStringArray(R.array.test_id_baidu_japanese)
            }

            bindings.currentLanguage() == LanguageLearn.ChineseTraditional.code -> {
                context.resources.getStringArray(R.array.test_id_baidu_chinese_traditional)
            }

            bindings.currentLanguage() == LanguageLearn.Mandarin.code -> {
                context.resources.getStringArray(R.array.test_id_baidu_mandarin)
            }

            else -> {
                emptyArray()
            }
        }

    // Must follow the same branch order as testType so labels and types line up; items needs at
    // least as many entries as testType, since each is read at the same position.
    val items =
        when {
            isVariantLanguage(bindings.currentLanguage()) -> {
                context.resources.getStringArray(R.array.test_item_google)
            }

            bindings.currentLanguage() == LanguageLearn.Cantonese.code -> {
                context.resources.getStringArray(R.array.test_item_baidu_cantonese)
            }

            bindings.currentLanguage() == LanguageLearn.Japanese.code -> {
                context.resources.getStringArray(R.array.test_item_baidu_japanese)
            }

            bindings.currentLanguage() == LanguageLearn.ChineseTraditional.code -> {
                context.resources.getStringArray(R.array.test_item_baidu_chinese_traditional)
            }

            bindings.currentLanguage() == LanguageLearn.Mandarin.code -> {
                context.resources.getStringArray(R.array.test_item_baidu_mandarin)
            }

            else -> {
                emptyArray()
            }
        }

    // Counts rows inside map so that testIndex - 1 is the position of the current label; the first
    // label reads items[0].
    var testIndex = 0
    collector.emit(
        value =
            testType.map { item ->
                testIndex += 1
                // Languages without a stored variant count as "Off"
                val languageVariant =
                    userManager.languageVariants.value
                        ?.getOrDefault(key.variantLanguageCode() ?: "", "Off")
                        ?.lowercase()
                SettingsSelectionItem.Item(
                    key = key,
                    label = item,
                    type = items[testIndex - 1],
                    isSelected = languageVariant == items[testIndex - 1].lowercase(),
                    value = 0,
                )
            },
    )
}
