/*
 * Builds one new-token state from the popup's word and emits it to the given collector. The whole
 * text and each space-separated word are normalized with the selected language's locale.
 */
package com.torritra.core.token

import com.torritra.core.common.util.TextNormalizer
import com.torritra.core.model.status.WordStatus
import com.torritra.core.model.token.NewWordOrPhraseState as NewTokenState
import com.torritra.core.model.token.TokenMeaningState
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun TokenViewModel.selectedTokenCollector(
    collector: FlowCollector<TokenMeaningState>,
    tokenPopupData: TokenPopupData
) {
    // The selected language code is parsed as a BCP 47 tag, and the resulting locale drives both
    // normalizations below.
    val languageLocale = Locale.forLanguageTag(selectedLanguageRepository.getSelectedLanguage())
    collector.emit(
        NewTokenState(
            normalizedWord = TextNormalizer.normalize(
                tokenPopupData.word,
                languageLocale
            ),
            meaningData = tokenPopupData.meaningData,
            status = WordStatus.New.value,
            phraseWords = tokenPopupData.word.split(" ").map { word ->
                TextNormalizer.normalize(word, languageLocale)
            }
        )
    )
}
