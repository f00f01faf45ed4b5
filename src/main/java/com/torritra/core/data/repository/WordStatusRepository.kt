package com.torritra.core.data.repository

import com.torritra.core.data.domain.orThrow
import com.torritra.core.model.status.WordStatus
import com.torritra.core.database.dao.LessonDao
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.model.token.PopularMeanings
import com.torritra.core.model.token.TokenMeaning
import com.torritra.core.model.token.WordItem
import com.torritra.core.network.ApiService
import com.torritra.core.network.requests.RequestWordsUpdate
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import com.torritra.core.database.entity.CardEntity
import java.util.Locale

/** The status of the words of lessons: new, known or ignored. */
@Singleton
class WordStatusRepository @Inject constructor(private val api: ApiService, private val lessonDao: LessonDao) {
    /** Marks the request's words of its lesson as ignored. */
    suspend fun updateWordsStatus(language: String, request: RequestWordsUpdate) {
        api.ignoreWords(language, request).orThrow()
    }

    // Lesson complete

    /** Marks the words of [ids] known, or ignored when [status] is WordStatus.Ignored's value, in the lesson. */
    suspend fun updateWordsStatus(language: String, lessonId: Int, ids: List<Int>, status: String) {
        val request = RequestWordsUpdate().also { it.wordIds = ids; it.contentId = lessonId }
        (if (status == WordStatus.Ignored.value) api.ignoreWords(language, request) else api.knowWords(language, request)).orThrow()
    }

    /**
     * The words of [terms] that are still new in every stored lesson that holds them (the stored lessons
     * keep no language: [language] is the reader's), with each change of the stored lessons.
     */
    fun fetchWordStatuses(language: String, terms: List<String>): Flow<List<WordItem>> =
        combine(lessonDao.allSentences(), lessonDao.allCardTerms()) { sentences, cards ->
            sentences.groupBy { it.lessonId }.values.flatMap { wordItems(it, cards) }
                .filter { it.term in terms }.groupBy { it.term }.values
                .filter { copies -> copies.all { it.status == WordStatus.New.value } }.map { it.first() }
        }

    // The lesson's vocabulary page

    /** Marks [term] known or ignored in lesson [lessonId], by the id that the stored lesson gives it. */
    suspend fun updateWordStatus(languageId: String, lessonId: Int, term: String, status: String, source: String) {
        val word = wordItems(lessonDao.sentences(lessonId).first(), emptyList()).firstOrNull { it.term == term } ?: return
        updateWordsStatus(languageId, lessonId, listOf(word.wordId), status)
    }

    // The reader page
    @Inject lateinit var profileStore: ProfileStore

    /** Marks [term] with [status] (known or ignored) in lesson [courseId], in the active language. */
    suspend fun updateStatus(username: String, courseId: Int, term: String, status: String, tag: String) =
        updateWordStatus(profileStore.activeLanguage(), courseId, term, status, tag)

    // The reader's view model

    /** The user's cards of [terms], in any case, with each change of them. */
    fun getCards(language: String, terms: List<String>): Flow<List<CardEntity>> =
        lessonDao.cardsOf(terms.map { it.lowercase(Locale.ROOT) })

    /** The words of [words] in the stored lesson [course], with their status. */
    fun lookup(course: Int, words: List<String>): Flow<List<WordItem>> {
        val terms = words.map { it.lowercase(Locale.ROOT) }.toSet()
        return getWords(course).map { items -> items.filter { it.term in terms } }
    }

    /** The stored lesson's words, once each, with their status, and each change of them. */
    fun getWords(lessonId: Int): Flow<List<WordItem>> = combine(lessonDao.sentences(lessonId), lessonDao.cardTerms(lessonId), ::wordItems)

    // The reader's conditions: the words that the user knows in a language, as its language context counts them
    @Inject lateinit var languageRepository: LanguageRepository

    /** The known words of [language], with each change of the user's languages. */
    fun observeWordCount(language: String): Flow<Int> = languageRepository.observeLanguage(language).map { it?.knownWords ?: 0 }

    /** The meanings that users gave [term], as its translation. */
    suspend fun translate(languageId: String, term: String): PopularMeanings =
        PopularMeanings(term, api.popularMeanings(languageId, term, null).map { TokenMeaning(it.id, it.locale, it.text) })
}
