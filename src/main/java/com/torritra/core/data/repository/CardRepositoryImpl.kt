/*
 * Keeps the user's cards on the server and a local copy of them in step. Every change goes to the
 * API, and each card the server answers with passes through store, which writes a normalized row
 * to the card table and announces the term on the change stream (and on the removal stream when
 * the card is ignored). Edits to hints, notes and tags first look the card up by term with
 * findCard, then send the whole new field through networkUpdateCard. Vocabulary searches read the
 * filters kept per language in UtilStore and narrow the server's page further on the device, while
 * the review screens read the last page that fetchCardsPage put in an in-memory map.
 */
package com.torritra.core.data.repository

import com.torritra.core.data.mapper.lowercased
import com.torritra.core.data.mapper.normalizeText
import com.torritra.core.data.mapper.tokenize
import com.torritra.core.data.domain.DataResource
import com.torritra.core.database.dao.CardDao
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.vocabulary.VocabularySort
import com.torritra.core.database.entity.CardEntity
import com.torritra.core.model.token.TokenMeaning
import com.torritra.core.network.ApiService
import com.torritra.core.network.result.ResultMeaning
import com.torritra.core.network.requests.RequestDataCard
import com.torritra.core.network.requests.RequestHintUpdate
import com.torritra.core.network.result.ResultVocabularyCard
import com.torritra.core.network.result.Results
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import com.torritra.core.datastore.UtilStore
import com.torritra.core.model.vocabulary.VocabularyCard
import com.torritra.core.model.vocabulary.VocabularySearchQuery
import java.time.LocalDate
import java.util.Locale
import kotlin.random.Random
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.distinctUntilChanged
import com.torritra.core.model.language.Language
import kotlinx.coroutines.flow.update

/** Changes go to the server, and the card that it answers with is stored here. */
@Singleton
class CardRepositoryImpl @Inject constructor(
    private val api: ApiService,
    private val cardDao: CardDao,
    private val profileRepository: ProfileRepository,
    private val profileStore: ProfileStore,
    private val utilStore: UtilStore,
) : CardRepository {

    /**
     * Only the hint whose id matches the meaning's gets the new text, keeping its locale; every
     * other hint is resent as it stands, because the server takes the hints list whole.
     */
    override suspend fun updateCardHint(language: String?, term: String?, meaning: TokenMeaning?, text: String?) =
        updateHints(language, term) { hint -> if (hint.id == meaning?.id) hint(hint.locale, text) else hint(hint) }

    /**
     * Like updateCardHint, but the matching hint keeps its text and gets the new locale.
     */
    override suspend fun updateCardHintLocale(language: String?, term: String?, meaning: TokenMeaning?, locale: String?) =
        updateHints(language, term) { hint -> if (hint.id == meaning?.id) hint(locale, hint.text) else hint(hint) }

    /**
     * Returning null drops the matching hint through updateHints' mapNotNull; the rest are resent
     * unchanged.
     */
    override suspend fun removeCardHint(language: String?, term: String?, meaning: TokenMeaning?) =
        updateHints(language, term) { hint -> if (hint.id == meaning?.id) null else hint(hint) }

    override suspend fun updateCardNotes(language: String?, term: String?, notes: String?) {
        val card = findCard(language, term)
        // Null notes are sent as an empty string, which clears them.
        networkUpdateCard(language, card.pk, mapOf("notes" to notes.orEmpty()))
    }

    override suspend fun removeCardTag(language: String?, term: String?, tag: String?) {
        val card = findCard(language, term)
        // The tag is taken out of the card's current tags and the whole list is sent; a tag the
        // card lacks leaves the list as it was.
        networkUpdateCard(language, card.pk, mapOf("tags" to card.tags - tag.orEmpty()))
    }

    /**
     * The fields are copied into a LinkedHashMap, which keeps their order, and a null map sends an
     * empty one. The server's answer is stored, so the table and the change streams follow every
     * edit made through here.
     */
    override suspend fun networkUpdateCard(language: String?, id: Int, fields: Map<String, Any?>?): ResultVocabularyCard =
        api.updateCard(language.orEmpty(), id, LinkedHashMap(fields.orEmpty())).also { store(language, it) }

    /**
     * The reviewed card is not returned here; networkReviewCard has already stored it.
     */
    override suspend fun reviewCard(id: Int, language: String?, result: String?) {
        networkReviewCard(id, language, result)
    }

    /**
     * A null result is sent as an empty string.
     */
    override suspend fun networkReviewCard(id: Int, language: String?, result: String?): ResultVocabularyCard =
        api.reviewCard(language.orEmpty(), id, mapOf("result" to result.orEmpty())).also { store(language, it) }

    /**
     * Tags are joined with commas, so ["verb", "food"] becomes "verb,food"; an empty list sends
     * null, so no tag filter reaches the server.
     */
    override suspend fun cards(
        language: String, search: String?, status: Int?, sortBy: String?, page: Int, pageSize: Int,
        tags: List<String>, course: Int?, lesson: Int?,
    ): Results<ResultVocabularyCard> =
        api.cards(language, search, status, sortBy, page, pageSize, tags.joinToString(",").ifEmpty { null }, course, lesson)

    override suspend fun createCard(language: String, term: String, status: Int): ResultVocabularyCard =
        newCard(language, RequestDataCard().also { it.term = term; it.status = status })

    /** The account is fetched again after, as the new card counts towards its word limit. */
    private suspend fun newCard(language: String, request: RequestDataCard): ResultVocabularyCard =
        api.createCard(language, request).also {
            // The card is stored before the account fetch, so the new card is in the table even
            // when that fetch fails.
            store(language, it)
            // runCatching keeps a failed account fetch from failing a card that the server has
            // already made.
            runCatching { profileRepository.updateAccount() }
        }

    /**
     * Only the first 200 search results are checked, and those whose term equals the given one
     * ignoring case are counted; the count emitted is 0 when none match.
     */
    override fun wordExists(language: String, term: String): Flow<Int?> = flow {
        emit(api.cards(language, term, null, null, 1, 200).results.orEmpty().count { it.term.equals(term, ignoreCase = true) })
    }

    /**
     * Each searchVocabulary run sets this to the server's total, counted before the on-device
     * filtering, so it can be larger than the list emitted.
     */
    override val searchCount = MutableStateFlow(0)

    /**
     * A cold flow: the kept query is read and the server asked again at each collection.
     */
    override fun searchVocabulary(language: String, pageCount: Int, filters: String, isDue: Boolean, isPhrase: Boolean, shuffleSeed: Int?) = flow {
        // A language with no kept query uses the defaults of VocabularySearchQuery.
        val query = utilStore.vocabularySearchQueries().first()[language] ?: VocabularySearchQuery()
        // The status goes to the server only when the range is one status (min 2, max 2 sends 2;
        // min 1, max 3 sends null and the range is applied below). Course and lesson ids go only
        // when above 0, and blank filters send no search.
        val results = cards(
            language, filters.ifBlank { null }, query.minStatus.takeIf { it == query.maxStatus }, query.sortBy.key, pageCount, query.pageSize,
            query.tags, query.course.second?.takeIf { it > 0 }, query.lesson.second?.takeIf { it > 0 },
        )
        searchCount.value = results.count
        // The range is checked again on the device; a phrase is a trimmed term with a space, as in
        // "ice cream"; a due card has a date, its first ten characters parsed, on or before today,
        // so a card without a due date drops out when isDue is set.
        val cards = results.results.orEmpty().map { it.toVocabularyCard(language) }.filter { card ->
            card.status in query.minStatus..query.maxStatus && (!isPhrase || card.term.trim().contains(' ')) &&
                (!isDue || card.srsDue?.let { LocalDate.parse(it.take(10)) <= LocalDate.now() } == true)
        }
        // The same seed gives the same order for the same list, so collecting again keeps the
        // shuffle.
        emit(if (shuffleSeed == null) cards else cards.shuffled(Random(shuffleSeed)))
    }

    /**
     * A page size of 1 fetches one card but still brings the total in count.
     */
    override fun countCreatedLingqs(language: String): Flow<Int> = flow { emit(api.cards(language, null, null, null, 1, 1).count) }

    /**
     * Terms are trimmed, so "a, b" gives {"a", "b"}, and matched exactly and case-sensitively
     * against the first 200 cards of the active language; any failure comes back as
     * DataResource.error instead of being thrown.
     */
    override suspend fun fetchCardsForAnswers(query: String): DataResource<Results<ResultVocabularyCard>> = try {
        val terms = query.split(',').map { it.trim() }.toSet()
        val page = api.cards(profileStore.activeLanguage(), null, null, null, 1, 200)
        DataResource.success(page.copy(results = page.results.orEmpty().filter { it.term in terms }))
    } catch (e: Exception) {
        DataResource.error(e)
    }

    /** The cards of the page last fetched, by language. */
    private val pages = MutableStateFlow<Map<String, List<ResultVocabularyCard>>>(emptyMap())

    override suspend fun fetchCardsPage(languageCode: String, sortBy: Int, pageSize: Int, courseId: Int?): Triple<Int, Int, List<String>> {
        // sortBy is a position in VocabularySort.entries; a position out of range, or Newest,
        // sends null and leaves the order to the server.
        val sort = when (VocabularySort.entries.getOrNull(sortBy)) {
            VocabularySort.AtoZ -> "alpha"
            VocabularySort.Status -> "status"
            VocabularySort.DueDate -> "srs"
            else -> null
        }
        // Cards at the Known status value or above are dropped after the fetch, so fewer than
        // pageSize cards may remain.
        val cards = api.cards(languageCode, null, null, sort, 1, pageSize, course = courseId).results.orEmpty()
            .filter { it.status < CardStatus.Known.value }
        // Each card is stored one by one, so the change stream gets one term per card.
        cards.forEach { store(languageCode, it) }
        // Replaces only this language's page, which observeCards collectors then receive.
        pages.update { it + (languageCode to cards) }
        val today = LocalDate.now().toString()
        // A card without a due date counts as due. The dates are compared as yyyy-MM-dd strings,
        // which sort the way the dates do.
        return Triple(cards.size, cards.count { (it.srsDueDate ?: today).take(10) <= today }, cards.map { it.term })
    }

    /**
     * Reads only the in-memory page, so it gives an empty list until fetchCardsPage has run for
     * the language.
     */
    override fun observeCards(languageCode: String, sortBy: Int, pageSize: Int): Flow<List<ResultVocabularyCard>> =
        pages.map { it[languageCode].orEmpty().take(pageSize) }

    /** The user's card of the term; a HttpException (404) when there is none. */
    private suspend fun findCard(language: String?, term: String?): ResultVocabularyCard {
        // The term must match exactly, including case, among the first 200 results; with no match
        // the id falls back to 0 for the lookup below.
        val id = api.cards(language.orEmpty(), term, null, null, 1, 200).results.orEmpty().firstOrNull { it.term == term }?.pk
            ?: 0
        return api.card(language.orEmpty(), id)
    }

    /** Sends the card's hints as [change] leaves them, in their order; null drops a hint. */
    private suspend fun updateHints(language: String?, term: String?, change: (ResultMeaning) -> Map<String, Any?>?) {
        // The hints are read fresh from the server, so the change applies to the current list.
        val card = findCard(language, term)
        networkUpdateCard(language, card.pk, mapOf("hints" to card.hints.mapNotNull(change)))
    }

    /**
     * A hint in the shape the server takes, a locale and a text.
     */
    private fun hint(locale: String?, text: String?) = mapOf("locale" to locale, "text" to text)

    private fun hint(meaning: ResultMeaning) = hint(meaning.locale, meaning.text)

    private suspend fun store(language: String?, card: ResultVocabularyCard) {
        val code = language.orEmpty()
        // The term is lower-cased by the language's rules and then normalized: "  Hola, " becomes
        // "hola".
        val normalized = card.term.lowercased(Locale.forLanguageTag(code)).normalizeText(code)
        // The row keeps the term, its id, the normalized form and its words, so "don't know" gives
        // ["don't", "know"].
        cardDao.insertAll(listOf(CardEntity(card.term, card.pk, normalized, tokenize(card.term))))
        // With no collector the term is dropped at once; with slow collectors emit suspends once
        // the 16 buffered terms are full.
        changes.emit(card.term)
        // An ignored card is also announced as removed from the user's cards.
        if (card.status == CardStatus.Ignored.value) removals.emit(listOf(card.term))
    }

    private val changes = MutableSharedFlow<String>(extraBufferCapacity = 16)
    private val removals = MutableSharedFlow<List<String>>(extraBufferCapacity = 16)

    override fun removedTermsFlow(): Flow<List<String>> = removals

    override fun cardChanges(): Flow<String> = changes

    /**
     * Only the code is known here, so the stats and intensity stay null; distinctUntilChanged
     * keeps profile changes that leave the language alone from emitting.
     */
    override fun activeLanguage(): Flow<Language?> = profileStore.profile().map { it.language }.distinctUntilChanged().map { Language(code = it, studyStats = null, intense = null) }

    /**
     * An exact, case-sensitive match among the first 200 results, or null.
     */
    override suspend fun getCard(language: String, term: String): ResultVocabularyCard? =
        api.cards(language, term, null, null, 1, 200).results.orEmpty().firstOrNull { it.term == term }

    /**
     * Both the text and the locale must match one of the card's hints.
     */
    override suspend fun hasMeaning(languageCode: String, text: String, meaning: TokenMeaning): Boolean =
        getCard(languageCode, text)?.hints.orEmpty().any { it.text == meaning.text && it.locale == meaning.locale }

    override suspend fun insertMeaning(
        contentId: Int, language: String, term: String, meaning: TokenMeaning, status: Int, lessonId: Int,
        location: String, wordStatus: String?,
    ) {
        val card = getCard(language, term)
        if (card != null) {
            // The meaning is appended and the existing hints are resent unchanged; nothing here
            // checks whether the meaning is there already.
            networkUpdateCard(language, card.pk, mapOf("hints" to card.hints.map { hint(it) } + hint(meaning.locale, meaning.text)))
        } else {
            // A new card is made with its meaning at once, so that no screen sees it without.
            val hint = RequestHintUpdate().also { it.locale = meaning.locale; it.text = meaning.text }
            // Going through newCard also fetches the account again, as card creation does.
            newCard(language, RequestDataCard().also { it.term = term; it.status = status; it.hints = listOf(hint) })
        }
    }

    override suspend fun addTag(language: String, term: String, tag: String) {
        val card = findCard(language, term)
        // The tag is appended to the card's current tags and the whole list is sent.
        networkUpdateCard(language, card.pk, mapOf("tags" to card.tags + tag))
    }
}

/**
 * Lets Hilt hand the singleton CardRepositoryImpl wherever a CardRepository is injected.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class CardRepositoryModule {
    @Binds
    abstract fun cardRepository(repository: CardRepositoryImpl): CardRepository
}

/** The server's name of the order. */
val VocabularySort.key: String?
    get() = when (this) {
        VocabularySort.AtoZ -> "alpha"
        VocabularySort.Status -> "status"
        VocabularySort.DueDate -> "srs"
        // Newest sends no order, leaving it to the server; the other names are the ones
        // fetchCardsPage sends.
        VocabularySort.Newest -> null
    }

/**
 * The hints' texts become the card's terms, and hints without a text are skipped.
 */
fun ResultVocabularyCard.toVocabularyCard(language: String) = VocabularyCard(
    id = pk,
    language = language,
    term = term,
    terms = hints.mapNotNull { it.text },
    status = status,
    extendedStatus = extendedStatus,
    srsDue = srsDueDate,
)
