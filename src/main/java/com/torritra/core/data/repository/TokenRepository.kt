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
import com.torritra.core.database.dao.LessonDao
import com.torritra.core.database.dao.WordDao
import com.torritra.core.model.token.CardEntry
import com.torritra.core.model.status.WordStatus
import com.torritra.core.model.token.TagsResult
import com.torritra.core.model.token.TokenMeaningState
import com.torritra.core.model.token.WordItem
import com.torritra.core.token.GrammarTagsData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import com.torritra.core.datastore.ProfileStore
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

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
    private val lessonDao: LessonDao,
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

    /** The related phrases of [term] as [fetchRelatedPhrases] last got them; null until then. */
    fun getRelatedPhrases(languageCode: String, sourceLanguage: String, type: TokenType, term: String): Flow<TokenRelatedPhrases?> =
        relatedPhrases.map { it[languageCode to term] }

    /** Gets the related phrases of [token] from the server, for [getRelatedPhrases]. */
    suspend fun fetchRelatedPhrases(wordId: Int, languageCode: String, token: String, fragment: String) {
        val phrases = TokenRelatedPhrases(token, api.relatedPhrases(languageCode, token).map { phrase ->
            TokenRelatedPhrase(phrase.term.orEmpty(), phrase.normalizedTerm.orEmpty(), phrase.meanings.map { it.toTokenMeaning() })
        })
        relatedPhrases.update { it + ((languageCode to token) to phrases) }
    }

    private val relatedPhrases = MutableStateFlow<Map<Pair<String, String>, TokenRelatedPhrases>>(emptyMap())

    // The word popup: the word's card as the popup's state, its tags, the language's
    // tags, the word of the stored lessons and the meanings that the server may lack.

    /** The card of [normalizedWord], or null when the word has none. */
    suspend fun findToken(languageCode: String, normalizedWord: String): ResultVocabularyCard? = findCard(languageCode, normalizedWord)

    /** The card of [word] as the popup's state. */
    fun observeToken(languageCode: String, word: String): Flow<TokenMeaningState> = flow {
        findCard(languageCode, word)?.let { card ->
            emit(TagsResult(card.pk, card.term, card.hints.map { it.toTokenMeaning() }, card.status, card.extendedStatus, card.notes, card.tags))
        }
    }

    suspend fun removeTokenMeaning(languageCode: String, word: String, tokenMeaning: TokenMeaning) =
        cardRepository.removeCardHint(languageCode, word, tokenMeaning)

    suspend fun updateTokenMeaning(languageCode: String, term: String, meaning: TokenMeaning, text: String) =
        cardRepository.updateCardHint(languageCode, term, meaning, text)

    /** The tags of the card of [term]; null when the word has no card. */
    suspend fun getTags(language: String, term: String): GrammarTagsData? = findCard(language, term)?.let { GrammarTagsData(it.tags) }

    /** The tags that cards of the language may take. */
    suspend fun getGrammarTags(language: String, word: String): GrammarTagsData? = GrammarTagsData(getTags(language))

    private val languageTags = MutableStateFlow<Map<String, GrammarTagsData>>(emptyMap())

    /** The language's tags as [syncLanguageTags] last got them, with the ones added since. */
    fun observeLanguageTags(language: String): Flow<GrammarTagsData?> = languageTags.map { it[language] }

    fun getLanguageTags(language: String): GrammarTagsData? = languageTags.value[language]

    fun saveLanguageTags(language: String, tags: List<String>) = languageTags.update { it + (language to GrammarTagsData(tags)) }

    suspend fun syncLanguageTags(language: String) = saveLanguageTags(language, getTags(language))

    /** The word of the stored lessons: its status (a card's word counts as one) and the meanings users gave it. */
    suspend fun getWord(language: String, term: String): WordItem? {
        val word = wordItems(lessonDao.allSentences().first(), emptyList()).firstOrNull { it.term == term.lowercase(Locale.ROOT) } ?: return null
        val status = if (findCard(language, word.term) != null) WordStatus.Card.value else word.status
        return word.copy(status = status, meanings = getPopularMeanings(language, word.term, null))
    }

    suspend fun updateCardStatus(language: String, id: Int, status: Int, lessonId: Int) {
        cardRepository.networkUpdateCard(language, id, mapOf("status" to status))
    }

    suspend fun updateIgnoredCardStatus(status: Int, language: String, id: Int) {
        cardRepository.networkUpdateCard(language, id, mapOf("status" to status))
    }

    /** Whether [term] lacks the meanings of other users, so that they are to be sought elsewhere. */
    suspend fun checkPopularMeanings(language: String, term: String, locale: String): Boolean? =
        api.popularMeanings(language, term, locale.ifEmpty { null }).isEmpty()

    /** Takes meanings of [term] from a translation service; the server has none, so none come. */
    suspend fun sideloadPopularMeanings(language: String, locale: String, term: String): Boolean = false

    /** The server keeps no contextual translation (see [getTokenCwt]), so the chosen one stays here. */
    suspend fun updateTokenCwt(language: String, lessonId: Int, cwt: Int, meaningPosition: Int) = Unit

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

    // The reader page: its words' cards, in the active language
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

    // Lesson complete

    /** The user's cards in the stored lesson, with their status. */
    fun getCards(lessonId: Int): Flow<List<CardEntry>> = lessonDao.cards(lessonId).map { cards -> cards.map { CardEntry(it.term, it.status) } }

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
