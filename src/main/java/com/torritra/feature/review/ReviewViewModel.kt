package com.torritra.feature.review

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.analytics.AnalyticsTracker
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.repository.CardRepository
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.datastore.ReviewStore
import com.torritra.core.datastore.UtilStore
import com.torritra.core.model.review.ReviewType
import com.torritra.core.model.settings.ReviewSettingsKeys
import com.torritra.core.model.status.CardStatus
import com.torritra.core.network.result.ResultVocabularyCard
import com.torritra.core.player.AudioPlayer
import com.torritra.core.session.UserSessionViewModelDelegate
import com.torritra.core.token.TokenControllerDelegate
import com.torritra.feature.review.data.ActivityShowState
import com.torritra.feature.review.data.ReviewActivityResult
import com.torritra.feature.review.data.ReviewActivityShow
import com.torritra.feature.review.views.result.ReviewResult
import com.torritra.feature.review.views.result.ReviewResultType
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** A card of the session in the activity that it is asked in; a lesson's sentence ([sentenceIndex], from 1) has no card of its own. */
data class ReviewCard(val card: ResultVocabularyCard, val mode: ReviewMode, val sentenceIndex: Int = 0) {
    val id: String get() = card.pk.toString()
}

/** A screen of the session says what the controls are to show. */
data class ReviewShowEvent(val show: ReviewActivityShow)

/** An activity's checked answer: the right answer, and how the user's went. */
data class ReviewAnswer(val answer: String, val result: ReviewActivityResult)

/** What the review screen shows: the session's cards, the one on screen, and its controls. */
data class ReviewState(val cards: List<ReviewCard>, val index: Int, val show: ReviewActivityShow)

/** The reviewed lesson (-1 for none). */
class ReviewLesson(val id: Int)

/** The language that the session's words are said in. */
class LanguageSettings(val languageCode: String)

/** Asks the screen to close. */
class ReviewCloseDelegate {
    internal val requests = mutableEventFlow<Unit>()
    fun closeRequests(): Flow<Unit> = requests
}

/** A card is reviewed until it is known; known and ignored cards are left out. */
internal fun ResultVocabularyCard.toCardModel(): ResultVocabularyCard? = takeIf { it.status < CardStatus.Known.value }

/** The card as the result page shows it; its tags when [showTags]. */
fun ReviewCard.toTagsResult(showTags: Boolean = true) = TagsResult(
    card.term, card.hints.mapNotNull { it.text }, card.status, card.extendedStatus,
    tokens = card.term.split(' ').filter { it.isNotBlank() }, sentence = card.fragment?.takeIf { it.isNotBlank() } ?: card.term,
    tags = if (showTags) card.tags else emptyList(), metadata = card.srsDueDate, comment = card.fragment,
)

/**
 * The review session: the cards that the arguments select (of a lesson, of a status, due for
 * review; a review link's daily cards or its course's), as many as asked or as the settings'
 * cards per session, in each activity that the review settings turn on; a lesson's listening
 * practice (Integrated) says its sentences instead. Each answer goes to the server, which moves
 * the card's status. The screen's inner navigation follows [navigation].
 */
@HiltViewModel
class ReviewViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    internal val cardRepository: CardRepository,
    private val lessonRepository: LessonRepository,
    private val reviewStore: ReviewStore,
    private val userSession: UserSessionViewModelDelegate,
    private val utilStore: UtilStore,
    internal val profile: ProfileStore,
    internal val analytics: AnalyticsTracker,
    val tokenController: TokenControllerDelegate,
    private val audioPlayer: AudioPlayer,
) : ViewModel() {
    /** A lesson's or the vocabulary's: its cards of one status (a CardStatus) and of a ReviewType, or all. */
    val args = ReviewFragmentArgs.fromSavedStateHandle(savedStateHandle)
    internal val preferences: UserSessionViewModelDelegate get() = userSession

    /** A review link's course, whose cards the daily review takes. */
    internal val lotdCourse get() = args
    internal val dispatcher: CoroutineDispatcher = Dispatchers.IO
    val lesson = ReviewLesson(args.lessonId)

    /** The session's cards, one for each activity that a card is asked in. */
    val cards = MutableStateFlow<List<ReviewCard>>(emptyList())
    val reviewItems: MutableStateFlow<List<ReviewCard>> get() = cards
    val pages: StateFlow<List<ReviewCard>> get() = cards
    val cardsStatus = MutableStateFlow(DataResource.Status.LOADING)
    val loadingStatus: StateFlow<DataResource.Status> get() = cardsStatus
    val currentIndex = MutableStateFlow(0)
    val activityShow = MutableStateFlow(ActivityShowState(ReviewActivityShow.Loading))
    val activityStates: StateFlow<ActivityShowState?> get() = activityShow
    val state: Flow<ReviewState> = combine(cards, currentIndex, activityShow) { cards, index, show -> ReviewState(cards, index, show.activityShow) }

    /** Answers per card (by its pk), right and wrong. */
    val timesCorrect = MutableStateFlow<Map<Int, Int>>(emptyMap())
    val timesIncorrect = MutableStateFlow<Map<Int, Int>>(emptyMap())

    /** By the index of the session's item: checked answers, and how each answered item went. */
    val answers = MutableStateFlow<Map<Int, ReviewAnswer>>(emptyMap())
    val results = MutableStateFlow<Map<Int, ReviewActivityResult>>(emptyMap())
    val result: StateFlow<Map<Int, ReviewActivityResult>> get() = results
    val correctResult = MutableStateFlow(0)
    val reviewedItems = MutableStateFlow<List<ReviewCard>>(emptyList())
    val completedCount = MutableStateFlow(0)

    val noCardsEvent = MutableLiveData<Unit>()

    /** The cards of the terms that a daily review studies. */
    val cardsEvent = MutableLiveData<DataResource<List<ResultVocabularyCard>>>()
    private val cardsObserver = Observer<DataResource<List<ResultVocabularyCard>>> { resource ->
        if (resource.status == DataResource.Status.SUCCESS) showCards(resource.data.orEmpty())
    }

    /** Where the inner navigation goes, and when it goes back. */
    val navigation = mutableEventFlow<ReviewMode>()
    val navigateUp = mutableEventFlow<Unit>()
    val summary = mutableEventFlow<Unit>()

    /** The card on screen changed (its status, from the server). */
    val updateCard = mutableEventFlow<Unit>()

    /** A screen of the session changed the card on screen elsewhere (the word popup). */
    val updates = mutableEventFlow<Unit>()
    val reviewUpdates: Flow<Unit> get() = updates

    /** The session can start once its cards are there; the screen asks for it then ([reviewTriggers]). */
    val enabledUpdates: Flow<Boolean> =
        combine(cardsStatus, cards) { status, cards -> status == DataResource.Status.SUCCESS && cards.isNotEmpty() }.distinctUntilChanged()
    val enabledEvents = MutableSharedFlow<Unit>(replay = 1)
    val reviewTriggers: Flow<Unit> get() = enabledEvents

    val refreshPromptEvents = mutableEventFlow<Unit>()
    val finishPromptEvents = mutableEventFlow<Unit>()
    val closeEvents = mutableEventFlow<Unit>()
    val delegate = ReviewCloseDelegate()

    /** An answer that the server didn't take. */
    val httpErrors = mutableEventFlow<String>()
    val errors = MutableSharedFlow<String>(extraBufferCapacity = 1)

    internal var language = ""

    /** The language that the user reads translations in. */
    internal var locale = ""
    val languageSettings: LanguageSettings get() = LanguageSettings(language)

    /** An activity's checked answer (unscramble's), shown until it is cleared. */
    val resultState = MutableStateFlow<ReviewResult?>(null)

    /** The screen's check and try again buttons, for the activity on screen. */
    val submitEvents = mutableEventFlow<Unit>()
    val resetEvents = mutableEventFlow<Unit>()

    /** Where the session stands with the item on screen. */
    private var mode: ReviewMode? = null

    /** The activities that the review settings turn on; a change fetches the session again. */
    val answersState: Flow<List<ReviewMode>> = combine(
        reviewStore.isFlashCardActive(), reviewStore.isFlashCardReverseActive(), reviewStore.isMatchingActive(),
        reviewStore.isUnscrambleActive(), reviewStore.isSpeakingActive(),
    ) { on ->
        listOf(ReviewMode.Flashcards, ReviewMode.ReverseFlashcards, ReviewMode.Matching, ReviewMode.Unscramble, ReviewMode.Speaking)
            .filterIndexed { i, _ -> on[i] }
    }.distinctUntilChanged()

    val reviewRepository = SessionCards()

    /** The transliteration that the settings pick for a flashcard's back, with the card on screen. */
    val transliterationTypeAndResult: Flow<Pair<String, TagsResult?>> =
        combine(reviewStore.transliterationScripts(), cards, currentIndex) { scripts, cards, index ->
            val item = cards.getOrNull(index)
            val key = if (item?.mode == ReviewMode.ReverseFlashcards) ReviewSettingsKeys.ReverseFlashcardsBackTransliteration else ReviewSettingsKeys.FlashcardsBackTransliteration
            (scripts[key.name] ?: "Off") to item?.toTagsResult()
        }

    init {
        cardsEvent.observeForever(cardsObserver)
        viewModelScope.launch {
            try {
                val profile = userSession.observeProfile().first()
                language = profile.language
                locale = profile.dictionaryLocales.firstOrNull() ?: "en"
                when {
                    args.isDailyReview && args.courseId > 0 -> fetchLotdCardsBody()
                    args.isDailyReview -> fetchCardsBody()
                    else -> collectAnswers()
                }
            } catch (e: Exception) {
                cardsStatus.value = DataResource.Status.ERROR
                errors.tryEmit(e.message.orEmpty())
            }
        }
        viewModelScope.launch { collectEnabled() }
        viewModelScope.launch {
            resultState.filterNotNull().collect { result ->
                val checked = when (result.result) {
                    ReviewResultType.CORRECT -> ReviewActivityResult.Correct
                    ReviewResultType.ALMOST -> ReviewActivityResult.Almost
                    ReviewResultType.INCORRECT -> ReviewActivityResult.Incorrect
                }
                answers.update { it + (currentIndex.value to ReviewAnswer(result.correctAnswer, checked)) }
            }
        }
    }

    override fun onCleared() {
        cardsEvent.removeObserver(cardsObserver)
    }

    /** The session's cards as the arguments select them, in the activities that are on. */
    inner class SessionCards {
        suspend fun fetchCards(language: String): DataResource<List<ReviewCard>> = try {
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
            DataResource.success(startSession(sessionOf(selected)))
        } catch (e: Exception) {
            errors.tryEmit(e.message.orEmpty())
            DataResource.error(e)
        }
    }

    private suspend fun sessionOf(selected: List<ResultVocabularyCard>): List<ReviewCard> {
        val modes = answersState.first()
        // Unscramble asks only cards whose sentence has words to put in order.
        return modes.flatMap { mode ->
            selected.filter { mode != ReviewMode.Unscramble || it.sentence().contains(' ') }.map { ReviewCard(it, mode) }
        }
    }

    /** A new session starts from its first item, with nothing answered. */
    private fun startSession(items: List<ReviewCard>): List<ReviewCard> {
        mode = null
        currentIndex.value = 0
        answers.value = emptyMap()
        results.value = emptyMap()
        correctResult.value = 0
        completedCount.value = 0
        reviewedItems.value = emptyList()
        timesCorrect.value = emptyMap()
        timesIncorrect.value = emptyMap()
        if (items.isEmpty()) noCardsEvent.postValue(Unit)
        return items
    }

    /** The daily review's cards: those of [terms]. */
    internal fun termsToStudy(terms: Set<String>) {
        viewModelScope.launch(dispatcher) { cardsForAnswersBody(this@ReviewViewModel, terms.joinToString(",")) }
    }

    internal fun showCards(cards: List<ResultVocabularyCard>) {
        viewModelScope.launch {
            resetCardsForAnswers()
            applyCardsResult(DataResource.success(startSession(sessionOf(cards))))
        }
    }

    /** The listening practice of a lesson: each of its sentences of more than one word is said. */
    internal suspend fun buildMultiWordActivities() {
        resetCardsForAnswers()
        val sentences = lessonRepository.storedSentences(args.lessonId).first()
        val items = sentences.mapIndexedNotNull { position, sentence ->
            val text = sentence.text.orEmpty().trim()
            ReviewCard(ResultVocabularyCard(pk = -(position + 1), term = text, fragment = text), ReviewMode.Speaking, position + 1)
                .takeIf { text.contains(' ') }
        }
        applyCardsResult(DataResource.success(startSession(items)))
    }

    private fun ResultVocabularyCard.isOfType(): Boolean = when (args.reviewType as? ReviewType ?: ReviewType.All) {
        ReviewType.SrsDue, ReviewType.VocabularySRS -> srsDueDate?.let { LocalDate.parse(it.take(10)) <= LocalDate.now() } ?: true
        ReviewType.VocabularyPhrases -> term.trim().contains(' ')
        else -> true
    }

    /** The sentence that the card was saved from, else its term. */
    fun ResultVocabularyCard.sentence(): String = (fragment?.takeIf { it.isNotBlank() } ?: term).trim()

    fun currentCard(): ReviewCard? = cards.value.getOrNull(currentIndex.value)

    /** Where the session stands with the item on screen; null before it starts. */
    fun currentMode(): ReviewMode? = mode
    fun getCurrentMode(): ReviewMode? = mode

    /** The screen is ready for the session: it shows where the session stands. */
    fun handleReviewTrigger() {
        if (currentIndex.value < 0) {
            currentIndex.value = 0
            mode = null
        }
        mode?.let { navigation.tryEmit(it) } ?: navigateToCurrent()
    }

    private fun navigateToCurrent() {
        val item = currentCard() ?: return
        val index = currentIndex.value
        val next = when (item.mode) {
            ReviewMode.Matching -> {
                // The card on screen and the next ones (by term) make the board's pairs.
                val list = cards.value.drop(index) + cards.value.take(index)
                ReviewMode.Terms(list.map { it.card.term }.distinct().take(3))
            }
            ReviewMode.Unscramble -> ReviewMode.SentenceSelect(index)
            ReviewMode.Speaking -> ReviewMode.SentenceEdit(item.sentenceIndex.takeIf { it > 0 } ?: index)
            else -> ReviewMode.Prompt(item)
        }
        mode = next
        navigation.tryEmit(next)
        activityShow.value = ActivityShowState(showFor(item))
    }

    /** What an activity's screen needs beside its place in the session: the card's language, sentence and meanings. */
    fun activityArguments(): Bundle {
        val item = currentCard() ?: return Bundle()
        if (item.sentenceIndex > 0) return bundleOf("language" to language)
        return bundleOf(
            "language" to language,
            "locale" to locale,
            "sentence" to item.card.sentence(),
            "meaning" to item.card.hints.mapNotNull { it.text }.joinToString(", "),
        )
    }

    /** The flashcard turns to its back, the result page. */
    fun showAnswer() {
        val item = currentCard() ?: return
        mode = ReviewMode.Feedback(item).also { navigation.tryEmit(it) }
        activityShow.value = ActivityShowState(ReviewActivityShow.ThreeButtons)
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
        answers.update { it - currentIndex.value }
    }

    /** The activity's answer (a skip is a wrong one) goes to the server and the next activity shows. */
    fun loadNextSentence() {
        clearAnswer()
        recordAnswer()
        nextActivity()
    }

    /** The activity's result shows until the next one. */
    fun showResult() {
        activityShow.value = ActivityShowState(ReviewActivityShow.Result)
    }

    private fun record(correct: Boolean) {
        val item = currentCard() ?: return
        val index = currentIndex.value
        val pk = item.card.pk
        (if (correct) timesCorrect else timesIncorrect).update { it + (pk to (it[pk] ?: 0) + 1) }
        results.update { it + (index to if (correct) ReviewActivityResult.Correct else ReviewActivityResult.Incorrect) }
        correctResult.value = results.value.values.count { it == ReviewActivityResult.Correct }
        reviewedItems.update { it + item }
        completedCount.update { it + 1 }
        // A lesson's sentence has no card on the server.
        if (pk <= 0) return
        viewModelScope.launch {
            try {
                val updated = cardRepository.networkReviewCard(pk, language, if (correct) "correct" else "wrong")
                replaceCard(updated)
            } catch (e: Exception) {
                httpErrors.tryEmit(e.message.orEmpty())
                refreshPromptEvents.tryEmit(Unit)
            }
        }
    }

    private fun replaceCard(updated: ResultVocabularyCard) {
        cards.update { list -> list.map { if (it.card.pk == updated.pk) it.copy(card = updated) else it } }
        updateCard.tryEmit(Unit)
    }

    fun nextActivity() {
        if (currentIndex.value + 1 < cards.value.size) {
            currentIndex.value += 1
            navigateToCurrent()
        } else {
            showSummary()
        }
    }

    /** The session's results, after its last card or when the user ends it. */
    fun showSummary() {
        currentCard()?.let { mode = ReviewMode.Summary(it) }
        activityShow.value = ActivityShowState(ReviewActivityShow.SessionComplete)
        summary.tryEmit(Unit)
    }

    /** Close asks first whether to show what was answered; with nothing answered, or at the end, it closes. */
    fun onClose() {
        if (completedCount.value > 0 && activityShow.value.activityShow != ReviewActivityShow.SessionComplete) {
            finishPromptEvents.tryEmit(Unit)
        } else {
            delegate.requests.tryEmit(Unit)
        }
    }

    fun onEvent(event: ReviewShowEvent) {
        activityShow.value = ActivityShowState(event.show)
    }

    fun onTokenClick(term: String) {
        viewModelScope.launch { tokenController.showTokenPopup(com.torritra.core.token.TokenPopupData(term)) }
    }

    fun onEditStatusClick(term: String) = onTokenClick(term)

    /** The result page changed the status of the card on screen. */
    fun updateCardStatus(status: Int) {
        val pk = currentCard()?.card?.pk?.takeIf { it > 0 } ?: return
        viewModelScope.launch {
            try {
                replaceCard(cardRepository.networkUpdateCard(language, pk, mapOf("status" to status)))
            } catch (e: Exception) {
                errors.tryEmit(e.message.orEmpty())
            }
        }
    }

    /** The card on screen as the server has it now. */
    fun refreshCard() {
        val card = currentCard()?.card?.takeIf { it.pk > 0 } ?: return
        viewModelScope.launch {
            runCatching { cardRepository.cards(language, card.term, null, null, 1, 25).results.orEmpty().firstOrNull { it.pk == card.pk } }
                .getOrNull()?.let { replaceCard(it) }
        }
    }

    fun play(language: String, word: String, isVoiceConsistent: Boolean) {
        audioPlayer.speak(language, word, isVoiceConsistent)
    }
}
