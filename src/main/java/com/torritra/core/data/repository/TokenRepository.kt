package com.torritra.core.data.repository

import com.torritra.core.model.token.TokenCwt
import com.torritra.core.model.token.TokenMeaning
import com.torritra.core.model.token.TokenRelatedPhrase
import com.torritra.core.model.token.TokenTranslations
import com.torritra.core.model.token.TokenType
import com.torritra.core.network.ApiService
import com.torritra.core.network.requests.RequestWordsUpdate
import com.torritra.core.network.result.ResultMeaning
import com.torritra.core.network.result.ResultVocabularyCard
import com.torritra.core.data.domain.orThrow
import com.torritra.core.data.mapper.lowercased
import com.torritra.core.data.mapper.normalizeText
import com.torritra.core.database.dao.WordDao
import com.torritra.core.datastore.ProfileStore
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

/** The related phrases of a term: the user's cards whose terms hold it. */
data class TokenRelatedPhrases(val term: String, val phrases: List<TokenRelatedPhrase>)

/**
 * A word of the popup: its card, the meanings users gave it, the tags and the word's status. Card
 * changes go through [CardRepository], which keeps the stored cards in step.
 */
@Singleton
class TokenRepository @Inject constructor(
    private val api: ApiService,
    private val cardRepository: CardRepository,
    private val wordDao: WordDao,
) {
    /** The user's card of [term], or null when the word has none. */
    suspend fun findCard(language: String, term: String): ResultVocabularyCard? =
        api.cards(language, term, null, null, 1, 200).results.orEmpty().firstOrNull { it.term == term }

    /** The meanings that users gave [term], most popular first; all locales when [locale] is null. */
    suspend fun getPopularMeanings(language: String, term: String, locale: String?): List<TokenMeaning> =
        api.popularMeanings(language, term, locale).map { it.toTokenMeaning() }

    /** The popup's name for [findCard]. */
    suspend fun getCard(language: String, term: String): ResultVocabularyCard? = findCard(language, term)

    suspend fun saveNotes(language: String, term: String, notes: String) = cardRepository.updateCardNotes(language, term, notes)

    /** Every tag of the user's cards in [language]. */
    suspend fun getTags(language: String): List<String> = api.cardTags(language)

    /** A card for [term] with [status], holding [meaning] when one is given. */
    suspend fun addCard(language: String, term: String, status: Int, meaning: TokenMeaning?): ResultVocabularyCard {
        val card = cardRepository.createCard(language, term, status)
        return if (meaning == null) card else addTokenMeaning(language, card, meaning)
    }

    suspend fun addTokenMeaning(language: String, card: ResultVocabularyCard, meaning: TokenMeaning): ResultVocabularyCard =
        updateCard(language, card, "hints" to card.hints.map { hint(it.locale, it.text) } + hint(meaning.locale, meaning.text))

    suspend fun updateCard(language: String, card: ResultVocabularyCard, field: Pair<String, Any?>): ResultVocabularyCard =
        cardRepository.networkUpdateCard(language, card.pk, mapOf(field))

    /** The id of [term] among the words of the stored lessons, or null when none holds it. */
    suspend fun wordId(language: String, term: String): Int? =
        wordDao.wordId(term.lowercased(Locale.forLanguageTag(language)).normalizeText(language))

    /** Marks the word known or ignored by its id, when the word has no card. */
    suspend fun updateWordsStatus(language: String, wordId: Int, contentId: Int, known: Boolean) {
        val request = RequestWordsUpdate().also { it.wordIds = listOf(wordId); it.contentId = contentId }
        (if (known) api.knowWords(language, request) else api.ignoreWords(language, request)).orThrow()
    }

    fun getRelatedPhrases(languageCode: String, sourceLanguage: String, type: TokenType, term: String): Flow<TokenRelatedPhrases?> = flow {
        emit(TokenRelatedPhrases(term, api.relatedPhrases(languageCode, term).map { phrase ->
            TokenRelatedPhrase(phrase.term.orEmpty(), phrase.normalizedTerm.orEmpty(), phrase.meanings.map { it.toTokenMeaning() })
        }))
    }

    /** The server has no contextual translation (CWT): null, so that the popup makes its own. */
    fun getTokenCwt(languageCode: String, sourceLanguage: String, lessonId: Int, term: String, tokenId: Int, sourceId: Int): Flow<TokenCwt?> =
        flowOf(null)

    /** The server has no machine translation of single words: null. */
    fun getTokenTranslations(languageCode: String, sourceLanguage: String, term: String): Flow<TokenTranslations?> = flowOf(null)

    /** A flagged meaning is dropped from the user's card of [term], when it holds it. */
    suspend fun flagMeaning(lang: String, term: String, meaning: TokenMeaning, secondaryEnabled: String, sourceId: Int) {
        cardRepository.removeCardHint(lang, term, meaning)
    }

    /**
     * A card for [term] with [status] and [meaning] (when it has a text), made from a lesson's tutorial; [editedNote] is the
     * sentence it was met in, kept as the card's fragment.
     */
    suspend fun createCard(
        lessonId: Int, languageCode: String, term: String, meaning: TokenMeaning, status: Int, editedNote: String,
        torritraCreateLocation: String, sentenceToImageEnabled: Boolean,
    ): ResultVocabularyCard {
        val card = addCard(languageCode, term, status, meaning.takeUnless { it.text.isNullOrBlank() })
        return if (editedNote.isBlank()) card else updateCard(languageCode, card, "fragment" to editedNote)
    }

    private fun hint(locale: String?, text: String?) = mapOf("locale" to locale, "text" to text)

    // The reader page (issue 35): its words' cards, in the active language
    @Inject lateinit var profileStore: ProfileStore

    /** A card for [original] with [status] and the meaning [translation]; [courseId], [tokenId] and where it was made aren't sent. */
    suspend fun addTokenMeaning(
        courseId: Int, username: String, tokenId: Int, translation: TokenMeaning, status: Int, original: String,
        createdLocation: String, isPhrase: Boolean,
    ): ResultVocabularyCard = addCard(profileStore.activeLanguage(), original, status, translation)

    /** The user's card of [text] (its id is [ResultVocabularyCard.termId]), or null when the word has none. */
    suspend fun fetchTags(username: String, text: String): ResultVocabularyCard? = findCard(profileStore.activeLanguage(), text)

    suspend fun updateStatus(status: Int, username: String, termId: Int): ResultVocabularyCard =
        cardRepository.networkUpdateCard(profileStore.activeLanguage(), termId, mapOf("status" to status))

    /** The card's [status], changed while lesson [lessonId] is read. */
    suspend fun updateStatusWithLesson(username: String, termId: Int, status: Int, lessonId: Int): ResultVocabularyCard =
        updateStatus(status, username, termId)

    private fun ResultMeaning.toTokenMeaning() = TokenMeaning(
        id, locale, text, termId, popularity, flagged, detectedLocale, creatorId, isGoogleTranslate, wordId,
    )

    // Lesson complete (issue 36)

    /** Sets the user's card of [term] to [status], CardStatus.Ignored's value. */
    suspend fun ignoreCard(status: Int, languageCode: String, term: String) {
        findCard(languageCode, term)?.let { updateCard(languageCode, it, "status" to status) }
    }

    /** Sets the user's card of [term] to [status], with [extendedStatus] when one is given. */
    suspend fun updateCardStatus(languageCode: String, term: String, status: Int, extendedStatus: Int?) {
        val card = findCard(languageCode, term) ?: return
        cardRepository.networkUpdateCard(languageCode, card.pk, mapOf("status" to status) + (extendedStatus?.let { mapOf("extended_status" to it) } ?: emptyMap()))
    }
}
