package com.torritra.core.data.repository

import com.torritra.core.datastore.ProfileStore
import com.torritra.core.network.ApiService
import com.torritra.core.network.requests.RequestHintUpdate
import com.torritra.core.model.token.PopularMeanings
import com.torritra.core.model.token.TokenCwt
import com.torritra.core.model.token.TokenMeaning
import com.torritra.core.model.token.TokenTranslations
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/**
 * Meanings (hints) of terms and translations of words. The translations and popular meanings that
 * the server gave are kept while the app runs: their flows emit null until one is saved.
 */
@Singleton
class TranslationRepository @Inject constructor(private val api: ApiService, private val profileStore: ProfileStore) {
    private val translations = MutableStateFlow(emptyMap<String, TokenTranslations>())
    private val meanings = MutableStateFlow(emptyMap<String, PopularMeanings>())

    private fun key(language: String, term: String) = "$language:${term.lowercase(Locale.ROOT)}"

    /** Changes one of the user's own hints. */
    suspend fun updateHint(id: Int, request: RequestHintUpdate) {
        api.updateHint(id, request)
    }

    /** The machine translation of [term] that [saveTranslation] kept; null while none is kept. */
    fun fetchTranslations(language: String, userId: Int, term: String): Flow<TokenTranslations?> =
        translations.map { it[key(language, term)] }.distinctUntilChanged()

    /** Asks the server to translate [term] into the user's dictionary language, and keeps the answer. */
    suspend fun saveTranslation(language: String, userId: Int, term: String) {
        val target = profileStore.profile().first().dictionaryLocales.firstOrNull() ?: Locale.getDefault().language
        val result = api.translateWord(language, term, target)
        translations.update { it + (key(language, term) to result) }
    }

    // The reader page: the server has no CWT (see TokenRepository.getTokenCwt)

    /** The CWT of [term] in its context, from [contextStart] to [contextEnd] of lesson [courseId]: none. */
    fun tokenCwts(token: String, language: String, courseId: Int, term: String, contextStart: Int, contextEnd: Int): Flow<TokenCwt?> =
        flowOf(null)

    /** Would ask the server for the CWT of the word from [startIndex] to [endIndex]; it makes none. */
    suspend fun fetchTokenCwt(token: String, language: String, startIndex: Int, endIndex: Int): TokenCwt? = null

    // The lesson's vocabulary page

    /** The meanings that users gave [term] as [saveMeaning] kept them; null while none are kept. */
    fun popularMeanings(languageId: String, term: String, username: String): Flow<PopularMeanings?> =
        meanings.map { it[key(languageId, term)] }.distinctUntilChanged()

    /** Fetches the meanings that users gave [term], whoever they are ([username] asks for none in particular), and keeps them. */
    suspend fun saveMeaning(languageId: String, term: String, username: String) {
        val result = PopularMeanings(term, api.popularMeanings(languageId, term, null).map { TokenMeaning(it.id, it.locale, it.text) })
        meanings.update { it + (key(languageId, term) to result) }
    }

    // The word popup

    /** The meanings that users gave [term] in [locale] (all locales when it is empty). */
    fun getPopularMeanings(language: String, term: String, locale: String): Flow<PopularMeanings?> = flow {
        emit(PopularMeanings(term, api.popularMeanings(language, term, locale.ifEmpty { null }).map {
            TokenMeaning(it.id, it.locale, it.text, it.termId, it.popularity, it.flagged, it.detectedLocale, it.creatorId, it.isGoogleTranslate, it.wordId)
        }))
    }

    /** The machine translation of [term] into the user's dictionary language ([targetLanguage]), asked for now. */
    suspend fun getTranslations(language: String, targetLanguage: String, term: String): TokenTranslations? {
        saveTranslation(language, 0, term)
        return fetchTranslations(language, 0, term).first()
    }

    /** Asks for a translation of [term] into [targetLanguage], as [saveTranslation] does. */
    suspend fun updateTranslation(language: String, targetLanguage: String, term: String) = saveTranslation(language, 0, term)
}
