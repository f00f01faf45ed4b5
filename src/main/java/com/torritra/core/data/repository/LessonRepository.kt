package com.torritra.core.data.repository

import com.torritra.core.analytics.data.LqAnalyticsValues
import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.domain.orThrow
import com.torritra.core.data.mapper.toLesson
import com.torritra.core.data.mapper.toLessonEntity
import com.torritra.core.database.entity.LessonEntity
import com.torritra.core.model.lesson.LessonsSimplified
import com.torritra.core.database.dao.LessonDao
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.model.library.CollectionsFilterLessonTag
import com.torritra.core.model.library.LessonInfo

import com.torritra.core.database.entity.CardEntity
import com.torritra.core.database.entity.LessonSentenceEntity
import com.torritra.core.model.lesson.Lesson
import com.torritra.core.model.lesson.LessonBookmark
import com.torritra.core.network.requests.RequestBookmarkLesson
import com.torritra.core.network.requests.RequestLessonUpdateStats
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.LibraryItemDownload
import com.torritra.core.model.library.LibraryLessonAudioDownload
import com.torritra.core.model.library.Sort
import com.torritra.core.network.result.Results
import com.torritra.core.model.lesson.LessonTextToken
import com.torritra.core.model.lesson.LessonTranslationSentence
import com.torritra.core.model.lesson.Translation
import com.torritra.core.network.ApiService
import com.torritra.core.network.requests.RequestLessonUpdateSave
import com.torritra.core.network.requests.RequestTranslation
import com.torritra.core.network.requests.RequestTranslationSentence
import com.torritra.core.model.status.WordStatus
import com.torritra.core.model.token.WordItem
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Lessons: what the server keeps of the user's reading, and the lessons' audio. Lessons are stored
 * through LessonRepositoryImpl, which writes them across the DAOs in one transaction.
 */
@Singleton
class LessonRepository @Inject constructor(
    private val api: ApiService,
    private val lessonDao: LessonDao,
    private val lessonStore: LessonRepositoryImpl,
) {
    /** Tells the server that the lesson is complete; it answers with the course's next lessons to read. */
    suspend fun completeLesson(lessonId: Int, language: String) = api.completeLesson(language, lessonId).also { lessonStates.emit(true) }

    private val lessonStates = kotlinx.coroutines.flow.MutableSharedFlow<Boolean>(extraBufferCapacity = 16)

    /** True each time a lesson is completed: its words' states moved on, for the lists of cards to read again. */
    fun lessonStateFlow(): Flow<Boolean> = lessonStates

    suspend fun giveRose(lessonId: Int, languageCode: String) {
        api.giveRose(languageCode, lessonId).orThrow()
    }

    /** The user ([userId]) gives the lesson of the active language a rose, from [location]. */
    suspend fun updateLike(userId: Int, lessonId: Int, location: LqAnalyticsValues.LikeLocation) =
        giveRose(lessonId, profileStore.activeLanguage())

    /** Saves the lesson of the active language (whose pk is [languageId]) to the user's lessons, when [isSaved]. */
    suspend fun updateSave(languageId: Int, lessonId: Int, isSaved: Boolean, userId: Int) =
        saveLesson(languageId, lessonId, isSaved, profileStore.activeLanguage())

    /** Has the server make the lesson's audio with the voice of the app. */
    suspend fun generateAudio(lessonId: Int, language: String, app: String, voice: String): DataResource<Unit> = try {
        api.generateLessonAudio(language, lessonId, mapOf("app" to app, "voice" to voice)).orThrow()
        DataResource.success(Unit)
    } catch (e: Exception) {
        DataResource.error(e)
    }

    /** Has the lesson's audio made with the language's voice; [fromLesson] when a lesson of the library asks. */
    suspend fun generateLesson(languageCode: String, lessonId: Int, fromLesson: Boolean) {
        api.generateLessonAudio(languageCode, lessonId, mapOf("app" to if (fromLesson) "library" else "reader", "voice" to "")).orThrow()
    }

    /** The address of the lesson's made audio; LOADING while the server still makes it. */
    suspend fun getLessonAudio(lessonId: Int, language: String): DataResource<String> = try {
        val audio = api.lessonAudio(language, lessonId)
        if (audio.pending) DataResource.loading() else DataResource.success(audio.audioUrl)
    } catch (e: Exception) {
        DataResource.error(e)
    }

    /** Counts the part of the lesson listened to ([ratio] of its audio) as listening time. */
    suspend fun trackSentenceListen(language: String, lessonId: Int, ratio: Double) {
        api.updateLanguageStat(language, mapOf("listenProgress" to ratio, "lessonId" to lessonId))
    }

    suspend fun setAudioDownloaded(language: String, lessonId: Int, isDownloaded: Boolean) =
        lessonDao.setAudioDownloaded(language, lessonId, isDownloaded)

    // Search: the download state of the found lessons.

    fun fetchDownloads(lessonIds: List<Int>): Flow<List<LibraryItemDownload>> = lessonDao.observeDownloads(lessonIds)

    fun getLessonAudioDownloads(language: String, lessonIds: List<Int>): Flow<List<LibraryLessonAudioDownload>> =
        lessonDao.observeAudioDownloads(language, lessonIds)

    // Courses and their lessons

    suspend fun course(language: String, courseId: Int): LibraryItem = api.course(language, courseId)

    /** A page (from 1) of the course's lessons in the order of [sort]. */
    suspend fun courseLessons(language: String, courseId: Int, sort: Sort, page: Int, pageSize: Int): Results<LibraryItem> =
        api.courseLessons(language, courseId, sort.value, page, pageSize)

    // The library: buying a lesson with coins, and liking one.

    private val purchased = MutableStateFlow<Set<Int>>(emptySet())

    /** The lessons bought while the app runs. */
    fun purchasedLessons(): Flow<Set<Int>> = purchased

    fun markLessonPurchased(lessonId: Int, isPurchased: Boolean) =
        purchased.update { if (isPurchased) it + lessonId else it - lessonId }

    suspend fun purchaseLesson(uid: Int, lessonId: Int, purchased: Boolean) {
        api.purchaseLesson(lessonId, mapOf("purchased" to purchased)).orThrow()
    }

    /** Gives the lesson a rose, the like; [location] is where the user liked it. */
    suspend fun likeLesson(language: String, lessonId: Int, location: LqAnalyticsValues.LikeLocation) {
        api.giveRose(language, lessonId).orThrow()
    }

    /** Adds the lesson to the user's lessons. */
    suspend fun saveLesson(language: String, lessonId: Int) {
        api.saveLesson(language, RequestLessonUpdateSave().apply { this.lessonId = lessonId }).orThrow()
    }

    /** Saves the lesson to the user's lessons of [language] (whose pk is [languageId]), or takes it out unless [isSaved]. */
    suspend fun saveLesson(languageId: Int, lessonId: Int, isSaved: Boolean, language: String) {
        if (isSaved) saveLesson(language, lessonId)
        else api.unsaveLesson(language, RequestLessonUpdateSave().apply { this.lessonId = lessonId }).orThrow()
    }

    // The course page

    suspend fun saveItem(languageId: Int, itemId: Int, isSaved: Boolean, language: String) =
        saveLesson(languageId, itemId, isSaved, language)

    /** Buys the lesson of the active language (whose pk is [languageId]) at its price; a refusal is thrown, for the caller to show. */
    suspend fun buyLesson(languageId: Int, lessonId: Int, shouldShowSnackbar: Boolean) {
        val language = profileStore.activeLanguage()
        val price = fetchLessonInfo(lessonId, language).price
        api.buyLesson(language, lessonId, mapOf("price" to price, "profile" to profileStore.profile().first().id)).orThrow()
        markLessonPurchased(lessonId, true)
    }

    /** Saves or unsaves each lesson of the course [collectionId] of the active language (whose pk is [languageCode]). */
    suspend fun updateCollectionLessonsSave(languageCode: Int, collectionId: Int, save: Boolean, languages: List<Pair<String, String>>) {
        val language = profileStore.activeLanguage()
        api.courseLessons(language, collectionId, Sort.Position.value, 1, 1000).results.orEmpty()
            .forEach { saveLesson(languageCode, it.id, save, language) }
    }

    /** Fetches the lesson and stores it, to read it offline. */
    suspend fun prefetchLesson(lessonId: Int, language: String) = loadLesson(lessonId, language)

    fun getLessonInfo(lessonId: Int): LessonInfo? = lessonInfo(lessonId)

    // Lesson info: the last info fetched of each lesson.

    private val lessonInfos = HashMap<Int, LessonInfo>()

    fun lessonInfo(lessonId: Int): LessonInfo? = lessonInfos[lessonId]

    suspend fun fetchLessonInfo(lessonId: Int, language: String): LessonInfo =
        api.lessonInfo(language, lessonId).also { lessonInfos[lessonId] = it }

    /** Fetches the lesson's info again, for its preview. */
    suspend fun updatePreview(lessonId: Int, language: String) {
        fetchLessonInfo(lessonId, language)
    }

    // Sentence edits: a lesson's sentences from the server, changed here until they are sent.

    /** The lesson's sentences while they are edited, and the indexes of those that changed. */
    class SentenceEdits {
        val sentences = MutableStateFlow<List<LessonTranslationSentence>?>(null)
        internal val edited = sortedSetOf<Int>()
        fun sentenceIds(): List<Int> = edited.toList()
    }

    private val sentenceEdits = HashMap<Int, SentenceEdits>()

    fun sentenceEdits(lessonId: Int): SentenceEdits = sentenceEdits.getOrPut(lessonId) { SentenceEdits() }

    suspend fun loadSentences(lessonId: Int, language: String) {
        val sentences = api.sentenceTranslations(language, lessonId).map { sentence ->
            LessonTranslationSentence(
                sentence.index, lessonId, sentence.timestamp.getOrNull(0), sentence.timestamp.getOrNull(1), sentence.text,
                sentence.translations.map { Translation(it.language, it.text, it.type) },
            )
        }
        sentenceEdits(lessonId).apply { edited.clear() }.sentences.value = sentences
    }

    /** The sentence at [position], counted from 0, once the lesson's sentences are loaded. */
    fun getSentenceAt(lessonId: Int, position: Int): Flow<LessonTranslationSentence> = flow {
        emit(sentenceEdits(lessonId).sentences.filterNotNull().first()[position])
    }

    /** The lesson's sentence of [index] (its number in the lesson), or null until the sentences are loaded. */
    fun getSentenceFlow(index: Int, lessonId: Int): Flow<LessonTranslationSentence?> =
        sentenceEdits(lessonId).sentences.map { sentences -> sentences?.find { it.index == index } }

    private fun edit(lessonId: Int, index: Int, change: (LessonTranslationSentence) -> LessonTranslationSentence) {
        val edits = sentenceEdits(lessonId)
        edits.sentences.update { sentences -> sentences?.map { if (it.index == index) change(it) else it } }
        edits.edited += index
    }

    fun updateSentence(lessonId: Int, index: Int, text: String) = edit(lessonId, index) { it.copy(text = text) }

    /** Sets the sentence's text in [locale]; notes are the translation under "notes". */
    fun updateTranslation(lessonId: Int, index: Int, locale: String, text: String) = edit(lessonId, index) { sentence ->
        val translation = Translation(locale, text, if (locale == "notes") "notes" else "translation")
        val translations = sentence.translations.map { if (it.key == locale) translation else it }
        sentence.copy(translations = if (translations.any { it.key == locale }) translations else translations + translation)
    }

    /** Sets the sentence's audio bounds, given in milliseconds. */
    fun updateAudio(lessonId: Int, index: Int, start: Int, end: Int) =
        edit(lessonId, index) { it.copy(audio = start / 1000.0, audioEnd = end / 1000.0) }

    /** Starts the sentence at [fraction] of the playback's [playbackDuration] milliseconds. */
    fun setAudioTimestamp(lessonId: Int, index: Int, fraction: Double, playbackDuration: Int) =
        edit(lessonId, index) { it.copy(audio = fraction * playbackDuration / 1000.0) }

    /** Ends the sentence three seconds after its start. */
    fun startPlusThree(lessonId: Int, index: Int) = edit(lessonId, index) { it.copy(audioEnd = (it.audio ?: 0.0) + 3) }

    /** Starts the sentence where the one before it ends. */
    fun copyPrevious(lessonId: Int, index: Int) {
        val previous = sentenceEdits(lessonId).sentences.value?.find { it.index == index - 1 }
        edit(lessonId, index) { it.copy(audio = previous?.audioEnd ?: 0.0) }
    }

    /** Sends the edited sentence to the server, with its text, audio bounds and translations. */
    suspend fun sendSentence(courseId: Int, sentenceId: Int, language: String) {
        val edits = sentenceEdits(courseId)
        val sentence = edits.sentences.value?.find { it.index == sentenceId } ?: return
        api.updateSentenceTranslations(
            language, courseId,
            listOf(
                RequestTranslationSentence(
                    sentence.index, listOf(sentence.audio ?: 0.0, sentence.audioEnd ?: 0.0), sentence.text,
                    sentence.translations.map { RequestTranslation(it.text, it.language, it.type) },
                ),
            ),
        )
    }

    /** Adds the lesson to the user's lessons. */
    fun saveLesson(courseId: Int, language: String, isNew: Boolean): Flow<DataResource<Unit>> = flow {
        emit(DataResource.loading())
        emit(
            try {
                if (isNew) api.saveLesson(language, RequestLessonUpdateSave().apply { lessonId = courseId }).orThrow()
                DataResource.success(Unit)
            } catch (e: Exception) {
                DataResource.error(e)
            },
        )
    }

    // Reader

    /**
     * Fetches the lesson, stores it with its sentences, cards and words, and hands on the lesson with
     * its sentences and bookmark. Each fetch asks the server, [refresh] or not: the reader keeps no
     * lesson of its own apart from the stored sentences.
     */
    fun fetchLesson(
        language: String,
        lessonId: Int,
        refresh: Boolean = false,
    ): Flow<DataResource<Triple<Lesson, List<LessonTranslationSentence>, LessonBookmark?>>> = flow {
        emit(DataResource.loading())
        emit(
            try {
                val lesson = api.lesson(language, lessonId)
                lessonStore.storeLessonData(lesson, lessonId, language)
                val sentences = lesson.paragraphs.orEmpty().flatMap { it.sentences }.mapIndexed { index, sentence ->
                    LessonTranslationSentence(
                        sentence.index ?: index, lessonId, sentence.timestamp?.getOrNull(0)?.toDouble(),
                        sentence.timestamp?.getOrNull(1)?.toDouble(), sentence.text.orEmpty(),
                    )
                }
                val bookmark = lesson.bookmark?.let { LessonBookmark(lessonId, it.wordIndex, it.client, it.timestamp, it.languageTimestamp) }
                bookmark?.let { bookmarks[lessonId] = it }
                DataResource.success(Triple(lesson.toLesson(), sentences, bookmark))
            } catch (e: Exception) {
                DataResource.error(e)
            },
        )
    }

    /** Fetches the lesson and stores it with its sentences, to read it offline. */
    suspend fun loadLesson(lessonId: Int, language: String) = fetchLesson(language, lessonId).collect()

    /** The stored lesson's sentences, in order, with their tokens. */
    fun storedSentences(lessonId: Int): Flow<List<LessonSentenceEntity>> = lessonDao.sentences(lessonId)

    /** The stored lesson's sentence at [position], counted from 0, with its audio bounds. */
    fun getTranslationSentence(lessonId: Int, position: Int): Flow<LessonTranslationSentence> =
        lessonDao.sentences(lessonId).map { it[position] }.map { sentence ->
            LessonTranslationSentence(
                sentence.index, lessonId, sentence.timestamp?.getOrNull(0)?.toDouble(), sentence.timestamp?.getOrNull(1)?.toDouble(),
                sentence.text.orEmpty(),
            )
        }

    /** The stored lesson's sentence numbered [index] (from 1), with its tokens: the whitespace after a word is a token of its own. */
    suspend fun getSentence(lessonId: Int, index: Int): LessonSentenceEntity? =
        lessonDao.sentences(lessonId).first().firstOrNull { it.index == index }?.let { sentence ->
            sentence.copy(
                tokens = sentence.tokens.flatMap { token ->
                    listOfNotNull(
                        token.copy(whitespace = null),
                        token.whitespace?.takeIf { it.isNotEmpty() && token.text != null }
                            ?.let { LessonTextToken(null, it, false, null, null, null, text = null) },
                    )
                },
            )
        }

    /** The terms of the user's cards that the stored lesson holds. */
    fun lessonCardTerms(lessonId: Int): Flow<List<String>> = lessonDao.cardTerms(lessonId)

    /** The user's cards that the stored lesson holds, with their status. */
    fun lessonCards(lessonId: Int): Flow<List<CardEntity>> = lessonDao.cards(lessonId)

    private val bookmarks = HashMap<Int, LessonBookmark>()

    /** The lesson's place as the server last gave it. */
    fun getBookmark(lessonId: Int): LessonBookmark? = bookmarks[lessonId]

    /** Fetches the lesson anew and stores it, so that the pages follow its text as edited; another device may have moved its place. */
    suspend fun updateLanguageTimestamp(lessonId: Int, language: String) {
        val lesson = api.lesson(language, lessonId).also { lessonStore.storeLessonData(it, lessonId, language) }
        lesson.bookmark?.let { bookmarks[lessonId] = LessonBookmark(lessonId, it.wordIndex, it.client, it.timestamp, it.languageTimestamp) }
    }

    /** The stored lesson's words that are still new. */
    fun observePages(lessonId: Int): Flow<List<WordItem>?> =
        getTokenWords(lessonId).map { words -> words.filter { it.status == WordStatus.New.value } }

    /** Counts [readTimes], a share of the lesson, as read. */
    suspend fun updateLessonReadStats(language: String, lessonId: Int, readTimes: Double) {
        api.updateLessonStats(language, lessonId, RequestLessonUpdateStats(readTimes = readTimes, automatic = false)).orThrow()
    }

    /** The lesson's sentences with their translations, once [syncLessonSentences] has loaded them. */
    fun lessonSentences(lessonId: Int): Flow<List<LessonTranslationSentence>> = sentenceEdits(lessonId).sentences.filterNotNull()

    suspend fun syncLessonSentences(language: String, lessonId: Int, refresh: Boolean) {
        if (refresh || sentenceEdits(lessonId).sentences.value == null) loadSentences(lessonId, language)
    }

    /** Keeps the reader's place in the lesson on the server. */
    suspend fun bookmarkLesson(language: String, lessonId: Int, wordIndex: Int) {
        api.bookmarkLesson(language, lessonId, wordIndex, RequestBookmarkLesson().apply { this.lessonId = lessonId })
    }

    // The player's

    /** Counts [savedSeconds] of audio played at [playingSpeed] as the language's listening time. */
    suspend fun updateListenStat(language: String, savedSeconds: Int, playingSpeed: Double) {
        api.updateLanguageStat(language, mapOf("listenProgress" to savedSeconds * playingSpeed / 60))
    }

    // Imports

    /** Sends the user's own lesson to the server, into the course of that title; returns the new lesson. A [url] is the web page that the server makes the lesson from. */
    suspend fun importLesson(language: String, title: String, text: String, course: String, level: String, tags: List<String>, url: String? = null): LibraryItem =
        api.importLesson(language, mapOf("title" to title, "text" to text, "collectionTitle" to course, "level" to level, "tags" to tags) + listOfNotNull(url?.let { "url" to it }))

    /** Gives the language of the tags that [fetchTags] fetches. */
    @Inject
    lateinit var profileStore: ProfileStore

    private val lessonTags = MutableStateFlow<List<CollectionsFilterLessonTag>>(emptyList())

    /** The lesson tags last fetched whose title holds [query]. */
    fun observeTags(query: String): Flow<List<CollectionsFilterLessonTag>> =
        lessonTags.map { tags -> tags.filter { it.title.orEmpty().contains(query, ignoreCase = true) } }

    /** The lesson tags of [language], as the server gives them. */
    fun getLessonTags(language: String): Flow<List<lessons.LessonTag>> = flow { emit(api.lessonTags(language).map { lessons.LessonTag(it.title) }) }

    /** Fetches the lesson tags of the user's language, which [observeTags] gives. */
    suspend fun fetchTags(query: String) {
        lessonTags.value = api.lessonTags(profileStore.activeLanguage()).map { CollectionsFilterLessonTag(it.title) }
    }

    // Lesson complete

    /** The stored lesson's words, once each, with their status: card when the user has one, else new, known or ignored. */
    fun getTokenWords(lessonId: Int): Flow<List<WordItem>> =
        combine(lessonDao.sentences(lessonId), lessonDao.cardTerms(lessonId), ::wordItems)

    /** The terms of the user's cards in the stored lesson. */
    fun getTokenCards(lessonId: Int): Flow<List<String>> = lessonDao.cardTerms(lessonId)

    /** The lesson in the active language, fetched from the server and stored. */
    fun lessonFlow(lessonId: Int): Flow<Lesson> =
        flow { emit(profileStore.activeLanguage()) }.flatMapConcat { fetchLesson(it, lessonId) }.lessons()

    /** The lesson in [language], fetched from the server and stored. */
    fun lessonInLanguage(language: String, lessonId: Int): Flow<Lesson> = fetchLesson(language, lessonId).lessons()

    private fun Flow<DataResource<out Triple<Lesson, *, *>>>.lessons(): Flow<Lesson> =
        map { resource -> resource.error?.let { throw it }; resource.data?.first }.filterNotNull()

    // The reader's view model

    private var readerLessonId = 0

    /** The lesson that the reader opened last, whose words the reader looks up. */
    fun currentCourse(): Int = readerLessonId

    fun openCourse(lessonId: Int) {
        readerLessonId = lessonId
    }

    /** The stored lesson, with each change of it; null while none is stored. */
    fun observeLessonById(lessonId: Int): Flow<Lesson?> = lessonDao.observeLesson(lessonId).map { it?.toLesson() }

    /** The stored lesson with all that the server gave of it. */
    fun observeLessonDetailsById(lessonId: Int): Flow<LessonEntity?> = lessonDao.observeLesson(lessonId)

    /** The stored lesson's simplified version, as the lesson names it. */
    fun observeLessonsSimplified(lessonId: Int): Flow<LessonsSimplified?> = lessonDao.observeSimplifiedJoin(lessonId)

    fun observeSimplifiedLesson(lessonId: Int): Flow<Lesson?> = observeLessonById(lessonId)

    /** The stored lesson; the stored lessons keep no language, so that of [language] is the stored one. */
    fun observeLessonForLanguage(language: String, lessonId: Int): Flow<Lesson?> = observeLessonById(lessonId)

    /** Fetches the simplified version [lessonId] and stores it, which [observeSimplifiedLesson] then gives. */
    suspend fun fetchSimplifiedLesson(language: String, lessonId: Int, refresh: Boolean) {
        lessonDao.insertLesson(api.lesson(language, lessonId).toLessonEntity())
    }

    suspend fun setLessonTaken(lessonId: Int, isTaken: Boolean) = lessonDao.setTaken(lessonId, isTaken)

    /** The lesson's stats on the server (times read and listened, words known). */
    suspend fun fetchLessonStats(lessonId: Int, language: String) = api.lessonStats(language, lessonId)

    /** The lesson no longer counts in the user's stats. */
    suspend fun removeLessonStat(lessonId: Int, language: String) {
        api.removeLessonStats(language, lessonId).orThrow()
    }
}

/** The words of [sentences], once each, with their status: card when [cards] holds the term, else new, known or ignored. */
internal fun wordItems(sentences: List<LessonSentenceEntity>, cards: List<String>): List<WordItem> {
    val cardTerms = cards.map { it.lowercase(Locale.ROOT) }.toSet()
    return sentences.flatMap { it.tokens }.filter { it.punct == null && !it.isNumber && !it.text.isNullOrBlank() }
        .distinctBy { it.text!!.lowercase(Locale.ROOT) }
        .map { token ->
            val term = token.text!!.lowercase(Locale.ROOT)
            val status = when {
                term in cardTerms -> WordStatus.Card
                token.isKnown -> WordStatus.Known
                token.isIgnored -> WordStatus.Ignored
                else -> WordStatus.New
            }
            WordItem(term, status.value, token.wordId)
        }
}
