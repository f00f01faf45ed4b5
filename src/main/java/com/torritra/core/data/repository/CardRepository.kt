package com.torritra.core.data.repository

import com.torritra.core.data.domain.DataResource
import com.torritra.core.model.token.TokenMeaning
import com.torritra.core.network.result.ResultVocabularyCard
import com.torritra.core.network.result.Results
import com.torritra.core.model.vocabulary.VocabularyCard
import com.torritra.core.model.language.Language
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.StateFlow

/** The user's cards (saved terms) of a language, with their meanings, notes, tags and reviews. */
interface CardRepository {
    /** Gives the card's meaning another text. */
    suspend fun updateCardHint(language: String?, term: String?, meaning: TokenMeaning?, text: String?)
    /** Says that the card's meaning is in another locale. */
    suspend fun updateCardHintLocale(language: String?, term: String?, meaning: TokenMeaning?, locale: String?)
    suspend fun removeCardHint(language: String?, term: String?, meaning: TokenMeaning?)
    suspend fun updateCardNotes(language: String?, term: String?, notes: String?)
    suspend fun removeCardTag(language: String?, term: String?, tag: String?)
    /** Changes the given fields of the card (status, notes, tags, hints, ...) and stores it. */
    suspend fun networkUpdateCard(language: String?, id: Int, fields: Map<String, Any?>?): ResultVocabularyCard
    /** A review's answer, "correct" or "wrong", which moves the card's status up or down. */
    suspend fun reviewCard(id: Int, language: String?, result: String?)
    suspend fun networkReviewCard(id: Int, language: String?, result: String?): ResultVocabularyCard

    // Vocabulary
    /**
     * A page (from 1) of the language's cards that hold [search], of one [status] when given, with
     * any of [tags], in the [course]'s or the [lesson]'s text when given.
     */
    suspend fun cards(
        language: String, search: String?, status: Int?, sortBy: String?, page: Int, pageSize: Int,
        tags: List<String> = emptyList(), course: Int? = null, lesson: Int? = null,
    ): Results<ResultVocabularyCard>
    /** Makes a card of the term; the server refuses an empty term or one that has a card already. */
    suspend fun createCard(language: String, term: String, status: Int): ResultVocabularyCard
    /** How many of the language's cards have the term (null: none). */
    fun wordExists(language: String, term: String): Flow<Int?>

    /**
     * A page (from 1) of the language's cards that hold [filters], as the vocabulary filters kept
     * for the language narrow and order them; only phrases with [isPhrase], only cards due for
     * review with [isDue], shuffled by [shuffleSeed] when one is given. [searchCount] is then the
     * number of the cards that the server found.
     */
    fun searchVocabulary(language: String, pageCount: Int, filters: String, isDue: Boolean, isPhrase: Boolean, shuffleSeed: Int?): Flow<List<VocabularyCard>>
    val searchCount: StateFlow<Int>
    /** How many cards the user made in the language. */
    fun countCreatedLingqs(language: String): Flow<Int>

    // The word popup
    /** The term of each card that changed: made, or changed by any of the calls above. */
    fun cardChanges(): Flow<String>
    /** The terms of the cards that changed ([cardChanges]), as the vocabulary's list reads them. */
    fun termsFlow(): Flow<List<String>> = cardChanges().map { listOf(it) }
    /** The terms of the cards that were ignored, which leave the user's cards. */
    fun removedTermsFlow(): Flow<List<String>>
    /** The active language: its code, once and at each switch. */
    fun activeLanguage(): Flow<Language?>
    /** Fetches the first page of the [language]'s cards again. */
    suspend fun refreshCards(language: String) {
        searchVocabulary(language, 1, "", isDue = false, isPhrase = false, shuffleSeed = null).first()
    }
    suspend fun getCard(language: String, term: String): ResultVocabularyCard?
    /** Whether the card of [text] holds [meaning] (the same text in the same locale). */
    suspend fun hasMeaning(languageCode: String, text: String, meaning: TokenMeaning): Boolean
    /**
     * Adds [meaning] to the card of [term], making the card with [status] when there is none; it
     * was met in lesson [contentId] ([lessonId]), at [location], while the word had [wordStatus].
     */
    suspend fun insertMeaning(
        contentId: Int, language: String, term: String, meaning: TokenMeaning, status: Int, lessonId: Int,
        location: String, wordStatus: String?,
    )
    suspend fun addTag(language: String, term: String, tag: String)
    suspend fun removeTag(language: String, term: String, tag: String) = removeCardTag(language, term, tag)

    // Review
    /** The active language's cards of the terms in [query], given with commas between them. */
    suspend fun fetchCardsForAnswers(query: String): DataResource<Results<ResultVocabularyCard>>
    /**
     * The first page of the language's cards still to learn, in the order of [sortBy] (a
     * VocabularySort's position), of [courseId] when given: how many there are, how many of them
     * are due for review, and their terms. [observeCards] gives them after.
     */
    suspend fun fetchCardsPage(languageCode: String, sortBy: Int, pageSize: Int, courseId: Int? = null): Triple<Int, Int, List<String>>
    fun observeCards(languageCode: String, sortBy: Int, pageSize: Int): Flow<List<ResultVocabularyCard>>
}
