/*
 * Backs a lesson vocabulary screen by loading a lesson's words and cards as flows, filling in
 * missing meanings through translation lookups, and merging the results into one list in
 * cardsResult. Callers drive loading by setting lessonIdFlow and vocabularyType. Those changes
 * start the repository fetches, which fill wordsFlow and cardsFlow. Any entry without meanings
 * triggers a lookup that writes into meaningsFlow. A combine over all four flows rebuilds the
 * output list on every change. Status changes and new meanings go straight to the repositories,
 * and adding a meaning is gated by the account's word limit, which signals showUpgrade instead.
 */
package com.torritra.feature.reader.vocabulary

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.analytics.data.LqAnalyticsValues.TorriTraCreatedLocation
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.status.WordStatus
import com.torritra.core.model.token.TokenMeaning
import com.torritra.core.common.util.ListConverter
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import jobs.JobManager
import jobs.launchJob
import com.torritra.core.model.token.CardEntry
import com.torritra.feature.reader.stats.addMeaning
import com.torritra.core.model.token.VocabularyEntry
import com.torritra.core.model.token.WordItem
import com.torritra.core.data.domain.TtsVoicesUseCase
import com.torritra.core.data.repository.TokenRepository
import com.torritra.core.data.repository.TranslationRepository
import com.torritra.core.data.repository.WordStatusRepository
import com.torritra.core.session.UserSessionViewModelDelegate
import java.util.Locale
import javax.inject.Inject

@HiltViewModel
class LessonVocabularyViewModel @Inject constructor(
    private val userSession: UserSessionViewModelDelegate,
    private val translationRepository: TranslationRepository,
    private val wordStatusRepository: WordStatusRepository,
    private val tokenRepository: TokenRepository,
    private val ttsVoicesUseCase: TtsVoicesUseCase,
) : ViewModel() {
    /**
     * fetchWords and fetchCards collect their repository flows on this dispatcher, while the
     * translation lookups run on viewModelScope's default dispatcher.
     */
    private val dispatcher = Dispatchers.IO
    /**
     * launchJob receives this manager together with a name built from the fetch kind and the
     * lesson id, for example "cards 7".
     */
    private val jobs = JobManager()
    /**
     * This is read once at construction. Every meaningsFlow key is a term lowercased with this
     * locale, so lookups only match keys written with the same locale.
     */
    private val locale = Locale.getDefault()
    private val wordsFlow = MutableStateFlow(listOf<WordItem>())
    private val cardsFlow = MutableStateFlow(listOf<CardEntry>())
    /**
     * These meanings are looked up for terms whose own meanings list was empty. combineEntries
     * uses them only to fill empty lists and never replaces meanings that are already present.
     */
    private val meaningsFlow = MutableStateFlow(mapOf<String, TokenMeaning>())
    /**
     * This selects which entries combineEntries returns, and it also decides whether fetchWords
     * runs when the lesson id is re-emitted.
     */
    internal val vocabularyType = MutableStateFlow(VocabularyType.NewWords)
    /**
     * Because the initial value is 0, both lesson collectors run once for lesson 0 before a real
     * id is set.
     */
    internal val lessonIdFlow = MutableStateFlow(0)
    internal val cardsResult = MutableStateFlow(listOf<VocabularyEntry>())
    internal val hasActivities = MutableStateFlow(false)
    /**
     * There is no replay, so an upgrade signal sent while nothing collects is dropped; the
     * one-slot buffer lets tryEmit succeed without suspending.
     */
    internal val showUpgrade = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    init {
        viewModelScope.launch {
            // fetchCards returns right after launching its job, so collectLatest here does not
            // cancel a card fetch that is already running.
            lessonIdFlow.collectLatest { lessonId ->
                fetchCards(lessonId)
            }
        }

        viewModelScope.launch {
            // Re-emits the lesson id whenever the vocabulary type or the lesson changes
            combineTransform(
                vocabularyType,
                lessonIdFlow
            ) { _, lessonId ->
                emit(lessonId)
            }.collectLatest { lessonId ->
                if (vocabularyType.value != VocabularyType.Cards) {
                    // In Cards mode this is skipped, so wordsFlow keeps the last loaded list. For
                    // example, switching from NewWords to All on lesson 5 re-runs both
                    // fetchWords(5) and fetchCards(5).
                    fetchWords(lessonId)
                }
                fetchCards(lessonId)
            }
        }

        viewModelScope.launch {
            // Each lookup launches its own coroutine, so a new word list does not cancel lookups
            // already started. A term that still has no meanings is looked up again on every
            // emission.
            wordsFlow.collectLatest { words ->
                words.filter { it.meanings.isEmpty() }.forEach { item ->
                    fetchTokenTranslation(item.term)
                }
            }
        }

        viewModelScope.launch {
            // Cards with an empty meanings list get a popular-meaning lookup, and each lookup is
            // launched independently, as with words.
            cardsFlow.collectLatest { cards ->
                cards.filter { it.meanings.isEmpty() }.forEach { card ->
                    fetchPopularMeanings(card.term)
                }
            }
        }

        viewModelScope.launch {
            // A meaning arriving for a single term rebuilds the whole list, because meaningsFlow
            // is one of the four combined inputs.
            combine(
                wordsFlow,
                cardsFlow,
                meaningsFlow,
                vocabularyType
            ) { wordItems, cardEntries, meanings, type ->
                combineEntries(
                    wordItems,
                    cardEntries,
                    meanings,
                    type
                )
            }.collectLatest {
                cardsResult.value = it
            }
        }

        viewModelScope.launch {
            // hasActivities is true while the voice count reported for the current language is
            // above zero.
            ttsVoicesUseCase(userSession.currentLanguage()).collectLatest { count ->
                hasActivities.value = count > 0
            }
        }
    }

    /**
     * This builds the visible list for the given type. Cards returns only cards, NewWords returns
     * only words with status New, and All returns cards and every word sorted by key. When a card
     * and a word share a key, the card is kept, because cards are added first, sortBy is stable
     * and distinctBy keeps the first entry.
     */
    private fun combineEntries(
        wordItems: List<WordItem>,
        cardEntries: List<CardEntry>,
        meanings: Map<String, TokenMeaning>,
        type: VocabularyType
    ): List<VocabularyEntry> {
        val entries = mutableListOf<VocabularyEntry>()

        // A card with no meanings takes the looked-up meaning for its lowercased term, converted
        // by ListConverter.toList. For example, card "Hund" with empty meanings and
        // meanings["hund"] present gets that meaning; otherwise the card is passed through
        // unchanged.
        val newWordList = cardEntries.map { card ->
            if (card.meanings.isEmpty() && meanings[card.term.lowercase(locale)] != null) {
                card.copy(meanings = ListConverter.toList(meanings[card.term.lowercase(locale)]!!))
            } else {
                card
            }
        }

        // In NewWords mode only items whose status equals WordStatus.New.value pass the filter; in
        // Cards and All every word passes.
        val knownWordList = wordItems
            .filter { item -> if (type == VocabularyType.NewWords) item.status == WordStatus.New.value else true }
            .map { item ->
                if (item.meanings.isEmpty() && meanings[item.term.lowercase(locale)] != null) {
                    item.copy(meanings = ListConverter.toList(meanings[item.term.lowercase(locale)]!!))
                } else {
                    item
                }
            }
        when (type) {
            VocabularyType.Cards -> {
                entries.addAll(newWordList)
            }

            VocabularyType.NewWords -> {
                entries.addAll(knownWordList)
            }

            VocabularyType.All -> {
                entries.addAll(newWordList)
                entries.addAll(knownWordList)
                entries.sortBy { it.key() }
            }
        }

        // Entries with the same key collapse to the first one, which removes duplicates within a
        // single list as well as between cards and words.
        return entries.distinctBy { it.key() }
    }

    private fun fetchWords(lessonId: Int) {
        viewModelScope.launchJob(jobs, dispatcher, "words $lessonId") {
            // The latest emission from the repository replaces the whole word list.
            wordStatusRepository.getWords(lessonId).collectLatest { result ->
                wordsFlow.value = result
            }
        }
    }

    private fun fetchCards(lessonId: Int) {
        viewModelScope.launchJob(jobs, dispatcher, "cards $lessonId") {
            tokenRepository.getCards(lessonId).collectLatest { result ->
                cardsFlow.value = result
            }
        }
    }

    /**
     * A non-null result stores its first meaning, or an empty TokenMeaning when there is none, so
     * the term gets a map entry either way and combineEntries can fill it. A null result waits 100
     * ms and then calls updatePopularMeanings.
     */
    private fun fetchPopularMeanings(term: String) {
        viewModelScope.launch {
            translationRepository.popularMeanings(
                languageId = userSession.currentLanguage(),
                term = term,
                username = userSession.username()
            )
                .collectLatest { result ->
                    if (result != null) {
                        // The map is copied so that the StateFlow receives a new instance and
                        // emits it.
                        val map = meaningsFlow.value.toMutableMap()
                        map[term.lowercase(locale)] = result.meanings.firstOrNull() ?: TokenMeaning()
                        meaningsFlow.update { map }
                    } else {
                        delay(100)
                        updatePopularMeanings(userSession.username(), term)
                    }
                }
        }
    }

    @Suppress("Unused")
    private fun fetchTokenTranslation(term: String) {
        viewModelScope.launch {
            translationRepository
                .fetchTranslations(userSession.currentLanguage(), userSession.currentUserId, term)
                .collectLatest { response ->
                    if (response != null) {
                        val map = meaningsFlow.value.toMutableMap()
                        map[term.lowercase(locale)] =
                            TokenMeaning(
                                isGoogleTranslate = true,
                                text = response.translations.firstOrNull()?.translatedText
                                    ?: ""
                            )
                        meaningsFlow.update { map }
                    } else {
                        delay(500)
                        updateTokenTranslation(term)
                    }
                }
        }
    }

    private fun updatePopularMeanings(token: String, term: String) {
        viewModelScope.launch {
            // Any exception is swallowed, so a failed save produces no retry and no signal to the
            // screen.
            try {
                translationRepository.saveMeaning(
                    userSession.currentLanguage(),
                    term,
                    token
                )
            } catch (e: Exception) {
                // Ignore errors
            }
        }
    }

    private fun updateTokenTranslation(term: String) {
        viewModelScope.launch {
            // As with saveMeaning, a failed save is ignored silently.
            try {
                translationRepository.saveTranslation(
                    language = userSession.currentLanguage(),
                    userId = userSession.currentUserId,
                    term = term
                )
            } catch (e: Exception) {
                // Ignore errors
            }
        }
    }

    @Suppress("Unused")
    private fun updateWordStatus(term: String, status: String) {
        viewModelScope.launch {
            wordStatusRepository.updateWordStatus(
                languageId = userSession.currentLanguage(),
                lessonId = lessonIdFlow.value,
                term = term,
                status = status,
                source = ""
            )
        }
    }

    @Suppress("Unused")
    fun updateStatus(term: String, status: Int) {
        viewModelScope.launch {
            val card = tokenRepository.getCard(userSession.currentLanguage(), term)
            if (card != null) {
                if (status == CardStatus.Ignored.value) {
                    tokenRepository.ignoreCard(
                        status = status,
                        languageCode = userSession.currentLanguage(),
                        term = term
                    )
                } else {
                    tokenRepository.updateCardStatus(
                        languageCode = userSession.currentLanguage(),
                        term = term,
                        status = status,
                        extendedStatus = null
                    )
                }
            } else {
                when (status) {
                    CardStatus.Ignored.value -> {
                        updateWordStatus(term, WordStatus.Ignored.value)
                    }

                    CardStatus.Known.value -> {
                        updateWordStatus(term, WordStatus.Known.value)
                    }

                    else -> {
                        onAddMeaning(term, status)
                    }
                }
            }
        }
    }

    fun updateStatus(term: String, status: String) {
        viewModelScope.launch {
            // The string status is passed through unchanged, together with the current lesson id
            // and an empty source.
            wordStatusRepository.updateWordStatus(
                languageId = userSession.currentLanguage(),
                lessonId = lessonIdFlow.value,
                term = term,
                status = status,
                source = ""
            )
        }
    }

    fun onAddMeaning(term: String, status: Int) {
        viewModelScope.launch {
            val account = userSession.accountFlow().first()
            // A null wordsLimit counts as 0, so a non-premium account without a limit is always
            // stopped here. For example, wordsUsed 20 with wordsLimit 20 shows the upgrade prompt,
            // while 19 continues.
            if (account.wordsUsed >= (account.wordsLimit ?: 0) && !userSession.isPremium()) {
                showUpgrade.tryEmit(Unit)
                return@launch
            }
            val wordDto = wordStatusRepository.translate(
                languageId = userSession.currentLanguage(),
                term = term
            )

            // When translate returns null or no meanings, nothing is saved and no signal is sent.
            // Otherwise only the first meaning is added, tagged as a vocabulary import with
            // isImport false.
            if (wordDto != null && wordDto.meanings.isNotEmpty()) {
                val meaning = wordDto.meanings.first()
                tokenRepository.addMeaning(
                    lessonId = lessonIdFlow.value,
                    languageId = userSession.currentLanguage(),
                    word = wordDto.term,
                    meaning = meaning,
                    status = status,
                    tags = "",
                    source = TorriTraCreatedLocation.VocabImport.value,
                    isImport = false
                )
            }
        }
    }

    companion object
}
