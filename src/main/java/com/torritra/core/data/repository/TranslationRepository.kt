package com.torritra.core.data.repository

import com.torritra.core.network.ApiService
import com.torritra.core.network.requests.RequestHintUpdate
import com.torritra.core.model.token.PopularMeanings
import com.torritra.core.model.token.TokenMeaning
import com.torritra.core.model.token.TokenTranslations
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

/** Meanings (hints) of terms and translations of sentences. */
@Singleton
class TranslationRepository @Inject constructor(private val api: ApiService) {
    /** Changes one of the user's own hints. */
    suspend fun updateHint(id: Int, request: RequestHintUpdate) {
        api.updateHint(id, request)
    }

    /** The server has no machine translation of single words: null, none yet. */
    fun fetchTranslations(language: String, userId: Int, term: String): Flow<TokenTranslations?> = flowOf(null)

    /** Would ask the server to translate [term]; it has no machine translation to ask (see [fetchTranslations]). */
    suspend fun saveTranslation(language: String, userId: Int, term: String) {}

    // The lesson's vocabulary page (issue 14)

    /** The meanings that users gave [term], whoever they are ([username] asks for none in particular). */
    fun popularMeanings(languageId: String, term: String, username: String): Flow<PopularMeanings?> = flow {
        emit(PopularMeanings(term, api.popularMeanings(languageId, term, null).map { TokenMeaning(it.id, it.locale, it.text) }))
    }

    // The word popup (issue 37)

    /** The meanings that users gave [term] in [locale] (all locales when it is empty). */
    fun getPopularMeanings(language: String, term: String, locale: String): Flow<PopularMeanings?> = flow {
        emit(PopularMeanings(term, api.popularMeanings(language, term, locale.ifEmpty { null }).map {
            TokenMeaning(it.id, it.locale, it.text, it.termId, it.popularity, it.flagged, it.detectedLocale, it.creatorId, it.isGoogleTranslate, it.wordId)
        }))
    }

    /** The translations of [term] into [targetLanguage]: none (see [fetchTranslations]). */
    suspend fun getTranslations(language: String, targetLanguage: String, term: String): TokenTranslations? =
        fetchTranslations(language, 0, term).first()

    /** Asks for a translation of [term] into [targetLanguage], as [saveTranslation] does. */
    suspend fun updateTranslation(language: String, targetLanguage: String, term: String) = saveTranslation(language, 0, term)

    /** Would ask the server to make a meaning of [term]; it makes none (see [fetchTranslations]). */
    suspend fun saveMeaning(languageId: String, term: String, username: String) {}
}
