package com.torritra.feature.reader.stats

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.common.util.whileSubscribedStarted
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.data.repository.TokenRepository
import com.torritra.core.data.repository.TranslationRepository
import com.torritra.core.data.repository.WordStatusRepository
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.status.WordStatus
import com.torritra.core.model.token.TokenMeaning
import com.torritra.core.model.token.TokenType
import com.torritra.core.model.token.VocabularyEntry
import com.torritra.core.model.token.WordItem
import com.torritra.core.player.AudioPlayer
import com.torritra.core.session.LessonStatusStore
import com.torritra.core.session.UserSessionViewModelDelegate
import com.torritra.feature.reader.vocabulary.VocabularyType
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** A card of the user's among the lesson's words; its meanings are looked up when it has none. */
data class Card(override val term: String, override val meanings: List<TokenMeaning> = emptyList()) : VocabularyEntry {
    override val status get() = WordStatus.Card.value
    override val variant get() = "card"
}

/**
 * The lesson's vocabulary page: its cards (with their most popular meanings) and its words, of the
 * tab's kind, whose status the user changes; a word may be saved as a card.
 */
@HiltViewModel
class LessonCompleteVocabularyViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    internal val activeSession: UserSessionViewModelDelegate,
    /** The lesson's cards are kept with the stored lesson. */
    internal val cardRepository: LessonRepository,
    internal val translationRepository: TranslationRepository,
    internal val wordRepository: WordStatusRepository,
    internal val tokenRepository: TokenRepository,
    internal val audioPlayer: AudioPlayer,
    internal val statsRepository: LessonStatusStore,
) : ViewModel() {
    internal val lessonId: StateFlow<Int> = savedStateHandle.getStateFlow("lessonId", 0)
    internal val locale: Locale = Locale.getDefault()
    internal val jobs = mutableMapOf<String, Job>()
    internal val jobStates = MutableStateFlow(emptySet<String>())
    internal val cardsState = MutableStateFlow(emptyList<Card>())
    internal val popularMeaningsState = MutableStateFlow(emptyMap<String, TokenMeaning>())
    internal val visibleCards = MutableStateFlow(emptyList<Card>())
    internal val limitReached = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /** Whether the user has made translations in the language. */
    internal val translationsState = MutableStateFlow(false)

    val vocabularyType = MutableStateFlow(VocabularyType.NewWords)
    /** The statuses (WordStatus.value) set on this page, which the stored lesson learns when it is fetched again. */
    private val changed = MutableStateFlow(emptyMap<String, String>())

    val entries: StateFlow<List<VocabularyEntry>> = combine(
        visibleCards, lessonId.flatMapLatest { cardRepository.getTokenWords(it) }, changed, vocabularyType,
    ) { cards, words, statuses, type ->
        val lessonWords = words.map { word -> statuses[word.term]?.let { word.copy(status = it) } ?: word }
        val newCards = lessonWords.filter { it.status == WordStatus.Card.value && cards.none { card -> card.term == it.term } }.map { Card(it.term) }
        when (type) {
            VocabularyType.Cards -> cards + newCards
            VocabularyType.NewWords -> lessonWords.filter { it.status == WordStatus.New.value }
            VocabularyType.All -> (cards + newCards + lessonWords).sortedBy { it.key() }.distinctBy { it.key() }
        }
    }.stateIn(viewModelScope, whileSubscribedStarted, emptyList())

    private val tokenPopups = Channel<Pair<String, TokenType>>(Channel.CONFLATED)
    val tokenPopupEvents: Flow<Pair<String, TokenType>> = tokenPopups.receiveAsFlow()
    val navigation = Navigation()

    /** The page's way out. */
    class Navigation {
        private val close = Channel<Unit>(Channel.CONFLATED)
        fun closeFlow(): Flow<Unit> = close.receiveAsFlow()
        fun close() {
            close.trySend(Unit)
        }
    }

    init {
        viewModelScope.launch { loadLessonCards() }
        viewModelScope.launch { collectCardsForNewWords() }
        viewModelScope.launch { publishCardsWithMeanings() }
        viewModelScope.launch { loadTranslations() }
    }

    /** Opens the word popup of [entry]. */
    fun onTokenClicked(entry: VocabularyEntry) {
        tokenPopups.trySend(entry.term to TokenType.WordType)
    }

    /** Sets a card status (CardStatus.value) of [term]: known and ignored reach words too; another makes a card. */
    fun onStatusUpdated(term: String, status: Int) {
        changed.update { it + (term to status.toWordStatus()) }
        viewModelScope.launch { updateStatus(term, status) }
    }

    /** Moves the word [term] to [status] (WordStatus.value). */
    fun onMoveClicked(term: String, status: String) {
        changed.update { it + (term to status) }
        viewModelScope.launch { updateWordStatus(term, status) }
    }

    /** Saves [word] as a new card, with its most popular meaning. */
    fun onTokenAdded(word: WordItem) = onStatusUpdated(word.term, CardStatus.New.value)

    private fun Int.toWordStatus() = when (this) {
        CardStatus.Known.value -> WordStatus.Known.value
        CardStatus.Ignored.value -> WordStatus.Ignored.value
        else -> WordStatus.Card.value
    }
}

/** The terms of the user's cards in the stored lesson [lessonId]. */
internal fun LessonRepository.cardsFor(lessonId: Int): Flow<List<Card>> = getTokenCards(lessonId).map { terms -> terms.map { Card(it) } }

/** Sets the card of [term] to [status] (CardStatus.Ignored's value). */
internal suspend fun TokenRepository.markIgnored(status: Int, languageId: String, term: String) {
    findCard(languageId, term)?.let { updateCard(languageId, it, "status" to status) }
}

/** Sets the card of [searchTerm] to [status]. */
internal suspend fun TokenRepository.updateStatus(languageId: String, searchTerm: String, status: Int, lessonId: Int) {
    findCard(languageId, searchTerm)?.let { updateCard(languageId, it, "status" to status) }
}

/** Saves [word] as a card of [status] holding [meaning]. */
internal suspend fun TokenRepository.addMeaning(
    lessonId: Int, languageId: String, word: String, meaning: TokenMeaning, status: Int, tags: String, source: String, isImport: Boolean,
) {
    addCard(languageId, word, status, meaning)
}
