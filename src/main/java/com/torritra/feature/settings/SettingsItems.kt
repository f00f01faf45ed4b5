/*
 * Joins the four section lists into one new mutable list. The order is fixed as general, reading,
 * TTS, then language, whatever the parameter order is. Empty sections add nothing.
 */
package com.torritra.feature.settings

internal fun ReaderSettingsViewModel.settingsItems(
    readingItems: List<Any>,
    ttsItems: List<Any>,
    generalItems: List<Any>,
    languageItems: List<Any>,
): MutableList<Any> {
    val results = mutableListOf<Any>()
    results.addAll(generalItems)
    results.addAll(readingItems)
    results.addAll(ttsItems)
    results.addAll(languageItems)
    return results
}
