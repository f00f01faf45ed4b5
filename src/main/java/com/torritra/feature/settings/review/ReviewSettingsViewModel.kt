/*
 * Builds and edits the review settings for the key that opened the screen. That key can be the
 * activities list, a flashcard mode with its card sides, the choices of cloze, multiple choice or
 * dictation, or speaking's autoplay. Each stored value is mirrored by a CachedSetting that starts
 * at null. settings picks one combination by viewKey, builds the list once every mirrored value
 * has been read, and rebuilds it on each change. Switch flips go through onToggle to the store,
 * and updateProfileSetting sends a mode's new type to the profile. A reset row is added for every
 * non-null key except ActivitiesSettings.
 */
package com.torritra.feature.settings.review

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.analytics.AnalyticsTracker
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.data.domain.TtsVoicesUseCase
import com.torritra.core.data.repository.ProfileRepository
import com.torritra.core.datastore.ReviewStore
import com.torritra.core.model.user.ProfileSetting
import com.torritra.core.model.user.ProfileSettingType
import com.torritra.core.session.UserSessionViewModelDelegate
import com.torritra.feature.settings.R
import com.torritra.feature.settings.SettingsItem
import com.torritra.feature.settings.ViewKeys
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.launch
import languages.hasTransliteration

/** A stored setting's latest value (null until it is read), which the lists are built from. */
class CachedSetting<T>(scope: CoroutineScope, source: Flow<T>) {
    /**
     * Sharing starts eagerly, so the mirror fills as soon as the store emits, even before anything
     * observes it. Null here only means the value has not been read yet.
     */
    val flow: StateFlow<T?> = source.stateIn(scope, SharingStarted.Eagerly, null)
}

/**
 * The review settings of the screen's key ([viewKey]): for the activities, which ones a session runs
 * and how many cards it takes; for a review mode, its choices and the sides of its cards. They are
 * kept in the review store and sent to the profile's settings of the mode.
 */
@HiltViewModel
class ReviewSettingsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    val repository: ReviewStore,
    val analytics: AnalyticsTracker,
    val userRepository: ProfileRepository,
    val userSession: UserSessionViewModelDelegate,
    val ttsVoicesUseCase: TtsVoicesUseCase,
) : ViewModel() {
    /**
     * Null when the screen was opened without a key. Then the title and the list fall back to the
     * activities' defaults, and no reset row is added.
     */
    val viewKey: ViewKeys? = savedStateHandle["viewKey"]

    // The names that the pieces give the screen's key, the store and the analytics
    val feature get() = viewKey
    val profileSettings get() = viewKey
    val flashcardViewKey get() = viewKey
    /**
     * These aliases return the one ReviewStore or tracker itself, so a value written through one
     * alias is read through any other.
     */
    val appPreferences get() = repository
    val settingsRepository get() = repository
    val settingsStore get() = repository
    val reviewSettingsRepository get() = repository
    val analyticsHelper get() = analytics

    val isScreenVisible = MutableStateFlow(false)
    /**
     * Chosen once, at creation. Matching, Unscramble, ActivitiesSettings and a null key all get
     * the activities title.
     */
    val toolbarTitle = MutableStateFlow(
        when (viewKey) {
            ViewKeys.Flashcards -> R.string.settings_flashcards
            ViewKeys.ReverseFlashcards -> R.string.settings_reverse_flashcards
            ViewKeys.Cloze -> R.string.settings_cloze
            ViewKeys.MultipleChoice -> R.string.settings_multiple_choice
            ViewKeys.Dictation -> R.string.settings_dictation
            ViewKeys.Speaking -> R.string.settings_speaking
            else -> R.string.settings_review_activities
        },
    )

    /** An activity whose settings are to be reset once the user confirms. */
    val showResetStatusConfirmation = mutableEventFlow<ViewKeys>()

    /** The key of a change that was refused: the list is built again, so that its row shows what is stored. */
    val viewKeyEvents = MutableSharedFlow<ViewKeys?>(replay = 1).apply { tryEmit(viewKey) }
    /**
     * These three return viewKeyEvents itself, so an emission through any of them rebuilds the
     * list. Its replay of one, seeded with viewKey, gives combine a first value at once, so the
     * list never waits for a refused change.
     */
    val _courseDisabled get() = viewKeyEvents
    val viewKeysFlow get() = viewKeyEvents
    val settingsEvents get() = viewKeyEvents

    /** Whether the language has the server's voices, which speaking needs. */
    val hasActivitySettings = MutableStateFlow(false)

    /**
     * The four mode choices are shared by the flashcard, cloze, multiple choice and dictation
     * lists. A list that uses them waits until all four have been read.
     */
    val shuffleSettings = CachedSetting(viewModelScope, repository.reviewSettingsFlow())
    val autoplaySettings = CachedSetting(viewModelScope, repository.autoplayTtsSettings())
    val backStatusSettings = CachedSetting(viewModelScope, repository.backStatusSettings())
    val transliterationSettings = CachedSetting(viewModelScope, repository.transliterationScripts())
    /**
     * Read only by the activities list, which waits for it along with the eight switches.
     */
    private val cardsPerSession = CachedSetting(viewModelScope, repository.cardsPerSession())

    /**
     * A row is a title, its key and a new mirror of its stored switch. The mirror is what the
     * lists wait on and what toggle reads for the switch's state.
     */
    private fun row(title: Int, key: ViewKeys, stored: Flow<Boolean>) = Triple(title, key, CachedSetting(viewModelScope, stored))

    /** Each activity's switch, in the order that a session asks them. */
    private val activities = listOf(
        row(R.string.settings_flashcards, ViewKeys.Flashcards, repository.isFlashCardActive()),
        row(R.string.settings_reverse_flashcards, ViewKeys.ReverseFlashcards, repository.isFlashCardReverseActive()),
        row(R.string.settings_cloze, ViewKeys.Cloze, repository.isClozeActive()),
        row(R.string.settings_multiple_choice, ViewKeys.MultipleChoice, repository.isMultiChoiceActive()),
        row(R.string.settings_dictation, ViewKeys.Dictation, repository.isDictationActive()),
        row(R.string.settings_matching, ViewKeys.Matching, repository.isMatchingActive()),
        row(R.string.settings_unscramble, ViewKeys.Unscramble, repository.isUnscrambleActive()),
        row(R.string.settings_speaking, ViewKeys.Speaking, repository.isSpeakingActive()),
    )

    /** The rows of a flashcard's front and back: those of the reverse flashcards on their screen. */
    private val cardSides = if (viewKey == ViewKeys.ReverseFlashcards) {
        // Front rows come first and back rows second. The back adds a notes row, so there are five
        // front rows and six back rows.
        listOf(
            row(R.string.settings_term, ViewKeys.ReverseFlashcardsFrontTerm, repository.isReverseFrontTermActive()),
            row(R.string.settings_phrase, ViewKeys.ReverseFlashcardsFrontPhrase, repository.isReverseFrontPhraseActive()),
            row(R.string.settings_translation, ViewKeys.ReverseFlashcardsFrontTranslation, repository.isReverseFrontTranslationActive()),
            row(R.string.settings_status_title, ViewKeys.ReverseFlashcardsFrontStatusBar, repository.isReverseFrontStatusActive()),
            row(R.string.settings_tags, ViewKeys.ReverseFlashcardFrontTags, repository.isReverseFrontTagsActive()),
        ) to listOf(
            row(R.string.settings_term, ViewKeys.ReverseFlashcardsBackTerm, repository.isReverseBackTermActive()),
            row(R.string.settings_phrase, ViewKeys.ReverseFlashcardsBackPhrase, repository.isReverseBackPhraseActive()),
            row(R.string.settings_translation, ViewKeys.ReverseFlashcardsBackTranslation, repository.isReverseBackTranslationActive()),
            row(R.string.settings_status_title, ViewKeys.ReverseFlashcardsBackStatusBar, repository.isReverseBackStatusActive()),
            row(R.string.settings_tags, ViewKeys.ReverseFlashcardBackTags, repository.isReverseBackTagsActive()),
            row(R.string.settings_notes, ViewKeys.ReverseFlashcardBackNotes, repository.isReverseBackNoteActive()),
        )
    } else {
        // The same shape for the ordinary flashcards. Every key other than ReverseFlashcards,
        // including a null one, gets these rows, though only the flashcard lists read them.
        listOf(
            row(R.string.settings_term, ViewKeys.FlashcardsFrontTerm, repository.isFlashCardFrontTermActive()),
            row(R.string.settings_phrase, ViewKeys.FlashcardsFrontPhrase, repository.isFlashCardFrontPhraseActive()),
            row(R.string.settings_translation, ViewKeys.FlashcardsFrontTranslation, repository.isFlashCardFrontTranslationActive()),
            row(R.string.settings_status_title, ViewKeys.FlashcardsFrontStatusBar, repository.isFlashCardFrontStatusActive()),
            row(R.string.settings_tags, ViewKeys.FlashcardFrontTags, repository.isFlashCardFrontTagsActive()),
        ) to listOf(
            row(R.string.settings_term, ViewKeys.FlashcardsBackTerm, repository.isFlashCardBackTermActive()),
            row(R.string.settings_phrase, ViewKeys.FlashcardsBackPhrase, repository.isFlashCardBackPhraseActive()),
            row(R.string.settings_translation, ViewKeys.FlashcardsBackTranslation, repository.isFlashCardBackTranslationActive()),
            row(R.string.settings_status_title, ViewKeys.FlashcardsBackStatusBar, repository.isFlashCardBackStatusActive()),
            row(R.string.settings_tags, ViewKeys.FlashcardBackTags, repository.isFlashCardBackTagsActive()),
            row(R.string.settings_notes, ViewKeys.FlashcardBackNotes, repository.isFlashCardBackNoteActive()),
        )
    }

    /**
     * Appended after the card-side mirrors for the flashcard lists, and used alone for cloze,
     * multiple choice and dictation.
     */
    private val modeChoices = listOf(shuffleSettings, autoplaySettings, backStatusSettings, transliterationSettings)

    /** The stored values that a list is built from: it is built once each is read, and again on each change. */
    private fun sources(settings: List<CachedSetting<*>>): List<Flow<Any?>> =
        settings.map { it.flow.filterNotNull() } + hasActivitySettings + viewKeyEvents

    @Suppress("UNCHECKED_CAST")
    val settings: StateFlow<List<SettingsItem>> = when (viewKey) {
        // The sources here are five front mirrors, six back mirrors, the four mode choices, then
        // hasActivitySettings and viewKeyEvents: 5 + 6 + 4 + 2 = 17 flows, for both flashcard
        // modes.
        ViewKeys.Flashcards, ViewKeys.ReverseFlashcards ->
            combineTransform<Any?, Any?>(sources(cardSides.first.map { it.third } + cardSides.second.map { it.third } + modeChoices)) {
                combineAlternateSettings(this@ReviewSettingsViewModel, this, it)
            }
        // The four mode choices plus the two extras give 6 flows.
        ViewKeys.Cloze, ViewKeys.MultipleChoice, ViewKeys.Dictation ->
            combineTransform<Any?, List<SettingsItem>>(sources(modeChoices)) { emitSpecialSettings(this, it) }
        // Speaking listens to the autoplay map alone, so hasActivitySettings and a refused change
        // do not rebuild this list.
        ViewKeys.Speaking -> autoplaySettings.flow.filterNotNull().transform<Map<String, Boolean>, List<SettingsItem>> { emitAutoplaySettings(this, it) }
        else -> combineTransform<Any?, Any?>(sources(activities.map { it.third } + cardsPerSession)) {
            // The activities list combines 8 switches, cards per session and the two extras, for
            // 11 flows in all.
            combineSettings(this@ReviewSettingsViewModel, this, it)
        }
    }.map { items ->
        // A review mode's screen ends with the row that resets its settings.
        (items as List<SettingsItem>) + listOfNotNull(
            viewKey?.takeIf { it != ViewKeys.ActivitiesSettings }?.let { SettingsItem.Selection(R.string.settings_reset, R.string.settings_summary, it, "") },
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Both loads run in viewModelScope and stop with it; neither waits for the other.
     */
    init {
        viewModelScope.launch { initialSettingsLoad() }
        viewModelScope.launch { observeActivitySettings() }
    }

    /**
     * A mirror that has not been read yet shows as on by default. The row's key is the triple's
     * second part, and the last argument is always false.
     */
    private fun Triple<Int, ViewKeys, CachedSetting<Boolean>>.toggle(default: Boolean = true) =
        SettingsItem.Toggle(first, R.string.settings_summary, third.flow.value ?: default, second, false)

    /** The activities' switches, a row to open each mode's settings, and the cards per session. */
    fun buildSettingsItems(): List<SettingsItem> =
        listOf(SettingsItem.Header(R.string.settings_review_activities)) +
            activities.filter { it.second != ViewKeys.Speaking || hasActivitySettings.value }.map { it.toggle() } +
            SettingsItem.Header(R.string.settings_activity_settings) +
            activities.filter { it.second !in listOf(ViewKeys.Matching, ViewKeys.Unscramble) }
                .map { (title, key) -> SettingsItem.Selection(title, R.string.settings_summary, key, "") } +
            SettingsItem.Selection(R.string.settings_cards_per_session, R.string.settings_summary, ViewKeys.CardsPerSession, cardsPerSession.flow.value.toString())

    /** A flashcard mode's choices, then what each side of its cards shows, with the language's transliteration. */
    fun buildAlternateSettingsItems(): List<SettingsItem> {
        // Any key other than ReverseFlashcards builds the ordinary flashcard keys and map names.
        val mode = if (viewKey == ViewKeys.ReverseFlashcards) "ReverseFlashcards" else "Flashcards"
        // The key is built from its parts: mode "ReverseFlashcards" with side "Back" gives
        // ReverseFlashcardsBackTransliteration. valueOf throws if no ViewKeys entry has that name.
        // The stored map is read under the same name and shows "Off" when the name is absent. The
        // row is null, and so dropped, when the current language has no transliteration.
        fun transliteration(side: String) = SettingsItem.Selection(
            R.string.settings_transliteration_title, R.string.settings_summary, ViewKeys.valueOf("$mode${side}Transliteration"),
            transliterationSettings.flow.value?.get("$mode${side}Transliteration") ?: "Off",
        ).takeIf { userSession.currentLanguage().hasTransliteration }
        // Starts with only the first three rows of buildSettingsList, then a header and the
        // toggles for each side, each side ending with its transliteration row when there is one.
        return buildSettingsList().take(3) +
            SettingsItem.Header(R.string.flashcards_front) + cardSides.first.map { it.toggle() } + listOfNotNull(transliteration("Front")) +
            SettingsItem.Header(R.string.flashcards_back) + cardSides.second.map { it.toggle() } + listOfNotNull(transliteration("Back"))
    }

    /** A switch was flipped: its setting is saved and sent. */
    fun onToggle(key: ViewKeys, checked: Boolean) {
        // Unscramble, Speaking and ShuffleCards call their setters directly, outside any
        // coroutine. Every other key runs its setter in a coroutine launched in viewModelScope.
        when (key) {
            ViewKeys.Unscramble -> setIsUnscrambleActive(checked)
            ViewKeys.Speaking -> setIsSpeakingActive(checked)
            ViewKeys.ShuffleCards -> setShouldShuffleCards(checked)
            else -> viewModelScope.launch {
                when (key) {
                    ViewKeys.Flashcards -> applyFlashCardActive(checked)
                    ViewKeys.ReverseFlashcards -> setIsFlashCardReverseActive(checked)
                    ViewKeys.Cloze -> applyClozeActive(checked)
                    ViewKeys.MultipleChoice -> setIsMultiChoiceActive(checked)
                    ViewKeys.Dictation -> applyDictationActive(checked)
                    ViewKeys.Matching -> setIsMatchingActive(checked)
                    ViewKeys.AutoplayTTS -> setAutoplayTTSActive(checked)
                    ViewKeys.BackStatusBar -> setBackStatus(checked)
                    // Each card-side key maps to exactly one setter. A key with no branch, for
                    // example ActivitiesSettings, is ignored.
                    ViewKeys.FlashcardsFrontTerm -> setIsFlashCardFrontTermActive(checked)
                    ViewKeys.FlashcardsFrontPhrase -> setIsFlashCardFrontPhraseActive(checked)
                    ViewKeys.FlashcardsFrontTranslation -> setIsFlashCardFrontTranslationActive(checked)
                    ViewKeys.FlashcardsFrontStatusBar -> setIsFlashCardFrontStatusActive(checked)
                    ViewKeys.FlashcardFrontTags -> setIsFlashCardFrontTagsActive(checked)
                    ViewKeys.FlashcardsBackTerm -> setIsFlashCardBackTermActive(checked)
                    ViewKeys.FlashcardsBackPhrase -> applyFlashCardBackPhraseActive(checked)
                    ViewKeys.FlashcardsBackTranslation -> setIsFlashCardBackTranslationActive(checked)
                    ViewKeys.FlashcardsBackStatusBar -> applyFlashCardBackStatusActive(checked)
                    ViewKeys.FlashcardBackTags -> applyFlashCardBackTagsActive(checked)
                    ViewKeys.FlashcardBackNotes -> applyFlashCardBackNoteActive(checked)
                    ViewKeys.ReverseFlashcardsFrontTerm -> setIsFlashCardReverseFrontTermActive(checked)
                    ViewKeys.ReverseFlashcardsFrontPhrase -> setIsFlashCardReverseFrontPhraseActive(checked)
                    ViewKeys.ReverseFlashcardsFrontTranslation -> setIsFlashCardReverseFrontTranslationActive(checked)
                    ViewKeys.ReverseFlashcardsFrontStatusBar -> setIsFlashCardReverseFrontStatusActive(checked)
                    ViewKeys.ReverseFlashcardFrontTags -> setIsFlashCardReverseFrontTagsActive(checked)
                    ViewKeys.ReverseFlashcardsBackTerm -> setIsFlashCardReverseBackTermActive(checked)
                    ViewKeys.ReverseFlashcardsBackPhrase -> setIsFlashCardReverseBackPhraseActive(checked)
                    ViewKeys.ReverseFlashcardsBackTranslation -> setIsFlashCardReverseBackTranslationActive(checked)
                    ViewKeys.ReverseFlashcardsBackStatusBar -> setIsFlashCardReverseBackStatusActive(checked)
                    ViewKeys.ReverseFlashcardBackTags -> setIsFlashCardReverseBackTagsActive(checked)
                    ViewKeys.ReverseFlashcardBackNotes -> setIsFlashCardReverseBackNoteActive(checked)
                    else -> Unit
                }
            }
        }
    }

    // Whether an activity may change: turning off the last one that runs is refused, so that a
    // session always has one. Speaking and unscramble, which ask the card's sentence, check alike.
    private var changeAllowed = true

    /**
     * Turning on is always allowed. Turning off needs more than one activity read as on: with only
     * Cloze on, the count is 1 and changeAllowed becomes false. A mirror that has not been read
     * yet counts as off.
     */
    suspend fun checkActivitiesChange(isEnabled: Boolean) {
        changeAllowed = isEnabled || activities.count { it.third.flow.value == true } > 1
    }

    suspend fun checkStudySentenceChange(isEnabled: Boolean) = checkActivitiesChange(isEnabled)

    /**
     * Returns changeAllowed as it stands once canChangeActivitiesSettings has returned.
     */
    suspend fun canChangeSettingForCourse(enabled: Boolean): Boolean {
        canChangeActivitiesSettings(enabled)
        return changeAllowed
    }

    /**
     * The same shape, reading changeAllowed after canChangeStudySentenceSettings.
     */
    suspend fun confirmSettingChange(enabled: Boolean): Boolean {
        canChangeStudySentenceSettings(enabled)
        return changeAllowed
    }

    /**
     * All three of these return the result of canChangeSettingForCourse for the new value.
     */
    suspend fun canSetMatchingActive(value: Boolean) = canChangeSettingForCourse(value)
    suspend fun canSetMultipleChoiceActive(value: Boolean) = canChangeSettingForCourse(value)
    suspend fun updateFlashCardReverseActive(enabled: Boolean) = canChangeSettingForCourse(enabled)

    /** Sends [type], once [update] has set it, as the profile's settings of the review mode of [viewKey]. */
    suspend fun updateProfileSetting(type: ProfileSettingType, viewKey: ViewKeys?, update: () -> Any?) {
        // update runs before anything else, so it still takes effect when viewKey has no mode and
        // nothing is sent.
        update()
        // Only the field for viewKey's mode is set on a new ProfileSetting; the others keep their
        // defaults. The return in else leaves the whole function, because apply is inline.
        val setting = ProfileSetting().apply {
            when (viewKey) {
                ViewKeys.Flashcards -> flashcards = type
                ViewKeys.ReverseFlashcards -> reverseFlashcards = type
                ViewKeys.Cloze -> cloze = type
                ViewKeys.MultipleChoice -> multipleChoice = type
                ViewKeys.Dictation -> dictation = type
                ViewKeys.Matching -> matching = type
                ViewKeys.Unscramble -> unscramble = type
                ViewKeys.Speaking -> speaking = type
                else -> return
            }
        }
        // Sent under the current user's id.
        userRepository.updateProfileSettings(userSession.currentUserId, setting)
    }

    /**
     * This and interceptSetting below are other names for updateProfileSetting, with the same
     * order: update first, then the send.
     */
    suspend fun updateServerSetting(setting: ProfileSettingType, viewKey: ViewKeys?, update: () -> Any?) =
        updateProfileSetting(setting, viewKey, update)

    suspend fun interceptSetting(type: ProfileSettingType, viewKey: ViewKeys?, update: () -> Any?) =
        updateProfileSetting(type, viewKey, update)

    fun setScreenVisible(visible: Boolean) {
        isScreenVisible.value = visible
    }

    /** Resets the settings of the activity of [view] (confirmed in the screen's dialog), which stays on. */
    fun resetStatus(view: ViewKeys) {
        // Only the review store is cleared here; nothing is sent to the profile and the list is
        // not told to rebuild, apart from whatever the cleared mirrors emit.
        viewModelScope.launch {
            // Views without a matching branch are ignored, so nothing is cleared for them.
            when (view) {
                ViewKeys.Flashcards -> {
                    // Each branch clears one review type, always passing true.
                    reviewSettingsRepository.clearFlashcards(true)
                }

                ViewKeys.ReverseFlashcards -> {
                    reviewSettingsRepository.clearReverseFlashcards(true)
                }

                ViewKeys.Cloze -> {
                    reviewSettingsRepository.clearCloze(true)
                }

                ViewKeys.MultipleChoice -> {
                    reviewSettingsRepository.clearMultipleChoice(true)
                }

                ViewKeys.Dictation -> {
                    reviewSettingsRepository.clearDictation(true)
                }

                ViewKeys.Unscramble -> {
                    reviewSettingsRepository.clearUnscramble(true)
                }

                ViewKeys.Speaking -> {
                    reviewSettingsRepository.clearSpeaking(true)
                }

                ViewKeys.Matching -> {
                    reviewSettingsRepository.clearMatching(true)
                }

                else -> Unit
            }
        }
    }
}
