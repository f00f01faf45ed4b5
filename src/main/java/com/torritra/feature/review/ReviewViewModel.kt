package com.torritra.feature.review

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.repository.CardRepository
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.datastore.ReviewStore
import com.torritra.core.datastore.UtilStore
import com.torritra.core.model.review.ReviewType
import com.torritra.core.model.status.CardStatus
import com.torritra.core.network.result.ResultVocabularyCard
import com.torritra.core.session.UserSessionViewModelDelegate
import com.torritra.feature.review.data.ReviewActivityShow
import com.torritra.feature.review.views.result.ReviewResult
import com.torritra.core.common.util.mutableEventFlow
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** A card of the session in the activity that it is asked in. */
data class ReviewCard(val card: ResultVocabularyCard, val mode: ReviewMode)

/** A screen of the session says what the controls are to show. */
data class ReviewShowEvent(val show: ReviewActivityShow)

/**
 * The review session: the cards that the arguments select (of a lesson, of a status, due for
 * review), as many as asked or as the settings' cards per session, in each activity that the
 * review settings turn on. Each answer goes to the server, which moves the card's status.
 */
@HiltViewModel
class ReviewViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    internal val cardRepository: CardRepository,
    private val lessonRepository: LessonRepository,
    private val reviewStore: ReviewStore,
    private val userSession: UserSessionViewModelDelegate,
    private val utilStore: UtilStore,
) : ViewModel() {
    /** A lesson's or the vocabulary's: its cards of one status (a CardStatus) and of a ReviewType, or all. */
    val args = ReviewFragmentArgs.fromSavedStateHandle(savedStateHandle)

    /** The session's cards, one for each activity that a card is asked in. */
    val cards = MutableStateFlow<List<ReviewCard>>(emptyList())
    val cardsStatus = MutableStateFlow(DataResource.Status.LOADING)
    val currentIndex = MutableStateFlow(0)
    val activityShow = MutableStateFlow(ReviewActivityShow.Loading)

    /** Answers per card (by its pk), right and wrong. */
    val timesCorrect = MutableStateFlow<Map<Int, Int>>(emptyMap())
    val timesIncorrect = MutableStateFlow<Map<Int, Int>>(emptyMap())

    val noCardsEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** A term whose word popup is to open. */
    val tokenPopups = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val errors = MutableSharedFlow<String>(extraBufferCapacity = 1)

    internal var language = ""

    /** The language that the user reads translations in. */
    internal var locale = ""

    /** An activity's checked answer (unscramble's), shown until it is cleared. */
    val resultState = MutableStateFlow<ReviewResult?>(null)

    /** The screen's check and try again buttons, for the activity on screen. */
    val submitEvents = mutableEventFlow<Unit>()
    val resetEvents = mutableEventFlow<Unit>()

    init {
        viewModelScope.launch { fetchCards() }
    }

    private suspend fun fetchCards() {
        resetCardsForAnswers()
        activityShow.value = ReviewActivityShow.Loading
        try {
            val profile = userSession.observeProfile().first()
            language = profile.language
            locale = profile.dictionaryLocales.firstOrNull() ?: "en"
            val perSession = args.count.takeIf { it > 0 } ?: reviewStore.cardsPerSession().first()
            val lessonTerms = if (args.lessonId > 0) lessonRepository.lessonCardTerms(args.lessonId).first().toSet() else null
            // The vocabulary tab's review: the cards that the tab lists, under its stored filters and its search.
            val filters = utilStore.vocabularySearchQueries().first()[language]
                ?.takeIf { args.reviewType in listOf(ReviewType.VocabularyAll, ReviewType.VocabularyPhrases, ReviewType.VocabularySRS) }
            val selected = cardRepository.cards(
                language, args.search, (args.cardStatus as? CardStatus)?.value, "srs", 1, 200, filters?.tags.orEmpty(),
                filters?.course?.second?.takeIf { it > 0 }, filters?.lesson?.second?.takeIf { it > 0 },
            ).results.orEmpty()
                .filter { it.status < CardStatus.Known.value && (lessonTerms == null || it.term in lessonTerms) && it.isOfType() }
                .filter { filters == null || it.status in filters.minStatus..filters.maxStatus }
                .take(perSession)
            val modes = listOfNotNull(
                ReviewMode.Flashcards.takeIf { reviewStore.isFlashCardActive().first() },
                ReviewMode.ReverseFlashcards.takeIf { reviewStore.isFlashCardReverseActive().first() },
                ReviewMode.Matching.takeIf { reviewStore.isMatchingActive().first() },
                ReviewMode.Unscramble.takeIf { reviewStore.isUnscrambleActive().first() },
                ReviewMode.Speaking.takeIf { reviewStore.isSpeakingActive().first() },
            )
            // Unscramble asks only cards whose sentence has words to put in order.
            val session = modes.flatMap { mode ->
                selected.filter { mode != ReviewMode.Unscramble || it.sentence().contains(' ') }.map { ReviewCard(it, mode) }
            }
            applyCardsResult(DataResource.success(session))
            if (session.isEmpty()) {
                noCardsEvent.tryEmit(Unit)
            } else {
                activityShow.value = showFor(session.first())
            }
        } catch (e: Exception) {
            cardsStatus.value = DataResource.Status.ERROR
            errors.tryEmit(e.message.orEmpty())
        }
    }

    private fun ResultVocabularyCard.isOfType(): Boolean = when (args.reviewType as? ReviewType ?: ReviewType.All) {
        ReviewType.SrsDue, ReviewType.VocabularySRS -> srsDueDate?.let { LocalDate.parse(it.take(10)) <= LocalDate.now() } ?: true
        ReviewType.VocabularyPhrases -> term.trim().contains(' ')
        else -> true
    }

    /** The sentence that the card was saved from, else its term. */
    fun ResultVocabularyCard.sentence(): String = (fragment?.takeIf { it.isNotBlank() } ?: term).trim()

    fun currentCard(): ReviewCard? = cards.value.getOrNull(currentIndex.value)

    /** The flashcard turns to its back. */
    fun showAnswer() {
        activityShow.value = ReviewActivityShow.ThreeButtons
    }

    /** A flashcard shows its front; another activity its own views. */
    private fun showFor(card: ReviewCard) = when (card.mode) {
        ReviewMode.Flashcards, ReviewMode.ReverseFlashcards -> ReviewActivityShow.TwoButtons
        ReviewMode.Unscramble -> ReviewActivityShow.SubmitSkipDisabled
        else -> ReviewActivityShow.DoNotKnow
    }

    /** The user's answer to the card on screen; the server moves its status up or down. */
    fun answer(correct: Boolean) {
        record(correct)
        nextActivity()
    }

    private var markedCorrect = false

    /** The activity on screen counts its card as answered right. */
    fun markCorrect() {
        markedCorrect = true
    }

    /** The activity's answer (right if marked so) goes to the server as a flashcard's does. */
    fun recordAnswer() {
        record(markedCorrect)
        markedCorrect = false
    }

    fun clearAnswer() {
        resultState.value = null
    }

    /** The activity's answer (a skip is a wrong one) goes to the server and the next activity shows. */
    fun loadNextSentence() {
        clearAnswer()
        recordAnswer()
        nextActivity()
    }

    /** The activity's result shows until the next one. */
    fun showResult() {
        activityShow.value = ReviewActivityShow.Result
    }

    private fun record(correct: Boolean) {
        val item = currentCard() ?: return
        val pk = item.card.pk
        (if (correct) timesCorrect else timesIncorrect).update { it + (pk to (it[pk] ?: 0) + 1) }
        viewModelScope.launch {
            try {
                val updated = cardRepository.networkReviewCard(pk, language, if (correct) "correct" else "wrong")
                cards.update { list -> list.map { if (it.card.pk == pk) it.copy(card = updated) else it } }
            } catch (e: Exception) {
                errors.tryEmit(e.message.orEmpty())
            }
        }
    }

    fun nextActivity() {
        if (currentIndex.value + 1 < cards.value.size) {
            currentIndex.value += 1
            activityShow.value = showFor(cards.value[currentIndex.value])
        } else {
            activityShow.value = ReviewActivityShow.SessionComplete
        }
    }

    fun onEvent(event: ReviewShowEvent) {
        activityShow.value = event.show
    }

    fun onTokenClick(term: String) {
        tokenPopups.tryEmit(term)
    }

    fun onEditStatusClick(term: String) {
        tokenPopups.tryEmit(term)
    }
}
