package com.torritra.core.token

import com.torritra.core.data.domain.DataResource
import com.torritra.core.model.token.TokenCwt
import com.torritra.core.model.token.TokenMeaning
import com.torritra.core.model.token.TokenType
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart
import com.torritra.core.common.util.TextNormalizer
import java.util.Locale

class TokenViewModel {
    private suspend fun TokenViewModel.fetchRelatedPhrases(
        context: String,
        items: String,
        tokenType: TokenType,
        tokenPhrase: String,
        page: Int,
    ) = repository
        .getRelatedPhrases(
            languageCode = context,
            sourceLanguage = items,
            type = tokenType,
            term = tokenPhrase,
        ).onStart {
            // LOADING is set again on every collection start, so a refetch resets the status until
            // data arrives.
            relatedPhrasesStatus.value = DataResource.Status.LOADING
        }.collectLatest { relatedPhrases ->
            if (relatedPhrases != null) {
                // The state is stored even for an empty result, so the UI clears earlier phrases
                // before EMPTY is shown.
                _relatedPhrasesState.value = relatedPhrases
                if (relatedPhrases.phrases.isEmpty()) {
                    relatedPhrasesStatus.value = DataResource.Status.EMPTY
                } else {
                    relatedPhrasesStatus.value = DataResource.Status.SUCCESS
                    // Only when the preference is on, the phrase with the longest term is picked
                    // automatically. The list is non-empty here, so maxBy cannot throw.
                    if (preferLongestPhrase.value) {
                        selectRelatedPhrase(relatedPhrases.phrases.maxBy { it.term.length })
                    }
                }
            }
        }

    private suspend fun fetchTokenCwt(
        query: String,
        tokenId: Int,
        sourceId: Int,
        popupData: TokenPopupData,
    ) {
        repository
            .getTokenCwt(
                languageCode = userSession.getLanguageCode(),
                sourceLanguage = userSession.getSourceLanguage(),
                lessonId = lessonInfo.id,
                term = query,
                tokenId = tokenId,
                sourceId = sourceId,
            ).onStart {
                // Placeholder state shown while the CWT is loading
                _tokenCwtState.value = TokenCwt(query = "LOADING_CWT")
            }.collectLatest { tokenCWt ->
                if (tokenCWt != null) {
                    _tokenCwtState.value = tokenCWt
                } else {
                    // A null CWT falls back to building one locally from the popup data instead of
                    // leaving the loading placeholder in place.
                    val locale: Locale =
                        Locale.forLanguageTag(userSession.getLanguageCode())
                    // Normalizes the popup term, not the query that was fetched, using the
                    // learning language's locale, so case and character folding follow that
                    // language's rules.
                    val normalized = TextNormalizer.normalize(popupData.term, locale)
                    updateTokenCwt(
                        normalizedPhrase = normalized,
                        tokenId = popupData.tokenId,
                        courseId = popupData.sourceId,
                    )
                }
            }
    }

    private suspend fun fetchTokenTranslation(token: String) {
        repository
            .getTokenTranslations(
                languageCode = userSession.getLanguageCode(),
                sourceLanguage = userSession.getSourceLanguage(),
                term = token,
            ).onStart {
                _translationStatus.value = DataResource.Status.LOADING
            }.collectLatest { response ->
                if (response != null) {
                    _translationsState.value = response
                    // Both translation status flows are set together on success, so observers of
                    // either one see the loaded state.
                    _tokenTranslationStatus.value = DataResource.Status.SUCCESS
                    _translationStatus.value = DataResource.Status.SUCCESS
                } else {
                    // A null response hands the term to updateTokenTranslation; neither status
                    // flag is set to SUCCESS here.
                    updateTokenTranslation(token)
                }
            }
    }

    private suspend fun TokenViewModel.flagMeaning(meaning: TokenMeaning) {
        repository.flagMeaning(
            lang = userSession.getLanguageCode(),
            term = _meaningState.value?.text.orEmpty(),
            meaning = meaning,
            secondaryEnabled =
                searchQuery.value.second.ifEmpty { userSession.getSourceLanguage() },
            sourceId = 0,
        )
    }
}
