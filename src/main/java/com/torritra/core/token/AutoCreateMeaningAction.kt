/*
 * Creates one meaning for the popup's word through TokenViewModel.createMeaning, taking it from
 * the stored word's meanings or, when it has none, from fetched translations. Each failure path
 * calls model.dismiss(forceReload) only when notifyOnFailure is set, and otherwise just returns.
 */
package com.torritra.core.token

import com.torritra.core.model.status.WordStatus
import com.torritra.core.model.token.TokenMeaning
import com.torritra.core.model.token.TokenTranslations

internal class AutoCreateMeaningAction(
    private val model: TokenViewModel,
    private val notifyOnFailure: Boolean,
    private val forceReload: Boolean
) {
    suspend operator fun invoke() {
        val wordState = model.tokenState.value
        val locationEnContextId = model.profileStore.activeLanguage()
        val locationId = wordState?.term() ?: ""
        var tokenTranslations: TokenTranslations? = null
        val wordFromStorage = model.wordRepository.getWord(locationEnContextId, locationId)
        val translations =
            if (wordFromStorage != null && wordFromStorage.status == WordStatus.New.value) {
                // Meanings in meaningsState take precedence over the stored ones, and entries with
                // id 0 are dropped, e.g. ids [0, 7, 9] leave [7, 9]; if every id is 0 the dismiss
                // path runs.
                val filteredTranslations =
                    (model.meaningsState.value?.meanings ?: wordFromStorage.meanings)
                        .toMutableList()
                        .apply { removeIf { it.id == 0 } }
                when {
                    // Translations are fetched only when the stored word has no meanings of its own
                    wordFromStorage.meanings.isNotEmpty() -> filteredTranslations
                    else -> {
                        tokenTranslations =
                            model.translationRepository.getTranslations(
                                model.profileStore.activeLanguage(),
                                model.profileStore.translationLanguage(),
                                wordFromStorage.word
                            )
                        // Each fetched translation becomes a selected meaning with id 0, using the
                        // translation language for both languageCode and pronounce; a null result
                        // yields an empty list.
                        tokenTranslations?.translations?.map { localTranslation ->
                            TokenMeaning(
                                id = 0,
                                languageCode = model.profileStore.translationLanguage(),
                                translationText = localTranslation.translatedText,
                                popularity = 0,
                                flagged = false,
                                selected = true,
                                pronounce = model.profileStore.translationLanguage(),
                                position = 0
                            )
                        } ?: emptyList<TokenMeaning>()
                    }
                }
            } else {
                if (notifyOnFailure) model.dismiss(forceReload)
                return
            }
        if (translations.isNotEmpty()) {
            // Only the first candidate is created, so with [7, 9] the meaning with id 7 is used.
            TokenViewModel.createMeaning(model, translations.first(), notifyOnFailure)
        } else if (notifyOnFailure) {
            model.dismiss(forceReload)
        }
    }
}
