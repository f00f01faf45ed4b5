package com.torritra.core.data.repository

import com.torritra.core.network.ApiService
import com.torritra.core.network.requests.RequestHintUpdate
import com.torritra.core.model.token.PopularMeanings
import com.torritra.core.model.token.TokenCwt
import com.torritra.core.model.token.TokenMeaning
import com.torritra.core.model.token.TokenTranslations
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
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

    // The reader page (issue 35): the server has no CWT (see TokenRepository.getTokenCwt)

    /** The CWT of [term] in its context, from [contextStart] to [contextEnd] of lesson [courseId]: none. */
    fun tokenCwts(token: String, language: String, courseId: Int, term: String, contextStart: Int, contextEnd: Int): Flow<TokenCwt?> =
        flowOf(null)

    /** Would ask the server for the CWT of the word from [startIndex] to [endIndex]; it makes none. */
    suspend fun fetchTokenCwt(token: String, language: String, startIndex: Int, endIndex: Int): TokenCwt? = null

    // The lesson's vocabulary page (issue 14)

    /** The meanings that users gave [term], whoever they are ([username] asks for none in particular). */
    fun popularMeanings(languageId: String, term: String, username: String): Flow<PopularMeanings?> = flow {
        emit(PopularMeanings(term, api.popularMeanings(languageId, term, null).map { TokenMeaning(it.id, it.locale, it.text) }))
    }

    /** Would ask the server to make a meaning of [term]; it makes none (see [fetchTranslations]). */
    suspend fun saveMeaning(languageId: String, term: String, username: String) {}
}
