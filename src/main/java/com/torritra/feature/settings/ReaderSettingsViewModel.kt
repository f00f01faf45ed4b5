package com.torritra.feature.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.analytics.AnalyticsTracker
import com.torritra.core.data.repository.ProfileRepository
import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.datastore.PreferenceStoreImpl
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.model.user.Profile
import com.torritra.core.model.settings.LessonHighlightStyle
import com.torritra.core.model.token.LocalTextToSpeechVoice
import com.torritra.core.model.token.TextToSpeechVoice
import com.torritra.core.font.ReaderFont
import com.torritra.core.player.AudioPlayer
import com.torritra.core.player.PlayerStatusViewModelDelegate
import com.torritra.core.player.TtsRepository
import com.torritra.core.session.UserSessionViewModelDelegate
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The reader settings sheet: the lesson text's size, line spacing, font and highlight style, then
 * the TTS, reading and language switches and choices, each saved to the store (and the profile).
 */
@HiltViewModel
class ReaderSettingsViewModel @Inject constructor(
    val preferences: PreferenceStore,
    val userSession: UserSessionViewModelDelegate,
    val profileRepository: ProfileRepository,
    val analytics: AnalyticsTracker,
    val ttsRepository: TtsRepository,
    val audioPlayer: AudioPlayer,
    val profileStore: ProfileStore,
    @ApplicationContext val context: Context,
    private val playerStatus: PlayerStatusViewModelDelegate,
) : ViewModel() {
    // The dictionary languages: the rows of the languages that the user takes meanings
    // in, and the profile that a removal changes, loaded just before it
    val dictionaryItems = MutableStateFlow<List<AdapterItem>>(emptyList())
    val profileState = MutableStateFlow(Profile())
    val userRepository get() = profileRepository
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    /** Takes [language] off the languages that the user takes meanings in. */
    fun removeDictionaryLanguage(language: String) {
        viewModelScope.launch {
            profileState.value = DictionaryLocalesLoader(this@ReaderSettingsViewModel).load()
            DictionaryLanguageRemover(this@ReaderSettingsViewModel, language).run()
        }
    }

    /** The rows that the sheet shows; the fragment builds them on each [refresh]. */
    val mutablePages = MutableStateFlow<List<SettingsItem>>(emptyList())
    val pages: StateFlow<List<SettingsItem>> = mutablePages

    val lessonFontSize = preferences.lessonFontSizeFlow()
        .stateIn(viewModelScope, SharingStarted.Eagerly, PreferenceStoreImpl.DEFAULT_LESSON_FONT_SIZE)
    val lessonLineSpacing = preferences.lessonLineSpacingFlow()
        .stateIn(viewModelScope, SharingStarted.Eagerly, PreferenceStoreImpl.DEFAULT_LESSON_LINE_SPACING)
    val fontsByLanguage = preferences.readerFonts().stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())
    val lightHighlight = preferences.highlightStyle().stateIn(viewModelScope, SharingStarted.Eagerly, LessonHighlightStyle.Default)
    val darkHighlight = preferences.secondaryHighlightStyle().stateIn(viewModelScope, SharingStarted.Eagerly, LessonHighlightStyle.Default)

    private fun <T> state(flow: Flow<T>, initial: T) = flow.stateIn(viewModelScope, SharingStarted.Eagerly, initial)

    // The TTS and reading rows (TtsItems)
    val autoPlayTextToSpeech = state(preferences.isTtsEnabled(), false)
    val stopAudioToPlayTts = state(preferences.pauseOnTermPlayback(), false)
    val ttsVoices = state<Map<String, TextToSpeechVoice>?>(preferences.ttsVoices(), null)
    val useRemoteVoices = state(preferences.appTtsVoiceEnabled(), false)
    val localVoices = state<Map<String, LocalTextToSpeechVoice>?>(preferences.localTtsVoices(), null)
    val pagesMovesToKnown = state(preferences.moveKnownFlow(), false)
    val autoCreateLingQs = state(preferences.autoCreate(), false)
    val cwtMeanings = state(preferences.cwtMeaningsEnabled(), false)
    val mergeMeanings = state(preferences.mergeMeaningsEnabled(), false)
    val showStatusBar = state(preferences.showStatusBar(), false)
    val tapToPage = state(preferences.tapToPage(), false)
    val showStreakMilestones = state(preferences.showStreakMilestones(), true)
    val showVocabulary = state(preferences.showVocabulary(), true)
    val showRelatedPhrasesHighlight = state(preferences.showRelatedPhraseHighlight(), true)
    val audioUnderline = state(preferences.audioUnderline(), true)

    // The language rows (LanguageItems): the scripts of the lesson's text and of the popup's tokens
    val showSpacesBetweenWords = state(preferences.showSpacesBetweenWords(), false)
    val transliterationStatus = state(preferences.transliterationStatus(), false)
    val chineseType = state(preferences.chineseScript(), "")
    val tokenChineseType = state(preferences.tokenChineseScript(), "")
    val japaneseType = state(preferences.japaneseScript(), "")
    val tokenJapaneseType = state(preferences.tokenJapaneseScript(), "")
    val chineseTraditionType = state(preferences.chineseTraditionalScript(), "")
    val tokenChineseTraditionType = state(preferences.tokenChineseTraditionalScript(), "")
    val cantoneseType = state(preferences.cantoneseScript(), "")
    val tokenCantoneseType = state(preferences.tokenCantoneseScript(), "")
    val latinType = state(preferences.latinScript(), "")
    val tokenLatinType = state(preferences.tokenLatinScript(), "")

    // The lesson's settings as one state (LessonSettingsCollector, then ObserveLessonState): its font,
    // read when the sheet starts (EmitUnit, StartupDelay), its size, spacing, audio underline and
    // the player's speed; the sheet's rows are built again on each.
    val onFlowStart = MutableSharedFlow<Unit>(replay = 1)
    val lessonState = RefreshableState { fontsByLanguage.value[userSession.currentLanguage()] ?: ReaderFont.defaultFont(userSession.currentLanguage()) }
    val fontSizeState get() = lessonFontSize
    val lineSpacingState get() = lessonLineSpacing
    val underlineState get() = audioUnderline
    val speedState get() = playerStatus.speedState
    val lessonStatesChange = MutableStateFlow<LessonSettings?>(null)
    val lessonStates = MutableStateFlow<LessonSettings?>(null)

    /** Fires on each change of a setting that the sheet shows. */
    val refresh: Flow<Unit> = combine(
        listOf(
            lessonStates, fontsByLanguage, lightHighlight, darkHighlight,
            autoPlayTextToSpeech, stopAudioToPlayTts, ttsVoices, useRemoteVoices, localVoices, pagesMovesToKnown,
            autoCreateLingQs, cwtMeanings, mergeMeanings, showStatusBar, tapToPage, showStreakMilestones,
            showVocabulary, showRelatedPhrasesHighlight, showSpacesBetweenWords, transliterationStatus,
            chineseType, tokenChineseType, japaneseType, tokenJapaneseType, chineseTraditionType,
            tokenChineseTraditionType, cantoneseType, tokenCantoneseType, latinType, tokenLatinType,
            userSession.currentLanguageFlow, dictionaryItems,
        )
    ) { }

    init {
        viewModelScope.launch { observeProfile(this@ReaderSettingsViewModel) }
        // The active language gets the server's first voice, and the device's, while it has none
        viewModelScope.launch { observeTtsVoices(this@ReaderSettingsViewModel) }
        viewModelScope.launch { observeLocalTtsVoices(this@ReaderSettingsViewModel) }
        viewModelScope.launch { onFlowStart.collect { refreshLessonState(this@ReaderSettingsViewModel) } }
        viewModelScope.launch { LessonSettingsCollector(this@ReaderSettingsViewModel).run() }
        viewModelScope.launch { observeLessonState(this@ReaderSettingsViewModel) }
        viewModelScope.launch { emitUnit(this@ReaderSettingsViewModel) }
    }

    /** The sheet's sections in their order: the [readingItems] that the sheet built, then the TTS and language rows. */
    suspend fun pagesWith(readingItems: List<SettingsItem>): List<SettingsItem> {
        val ttsItems = flow { ttsItems(this) }.first()
        val languageItems = flow { languageItems(this, userSession.observeProfile().first()) }.first()
        return settingsItems(readingItems, ttsItems, emptyList(), languageItems).filterIsInstance<SettingsItem>() +
            dictionaryItems.value.map { it.toSettingsItem() }
    }

    /** A row's switch was flipped: the setting is saved, and sent where its setter sends it. */
    fun onToggle(key: ViewKeys, checked: Boolean) {
        viewModelScope.launch {
            when (key) {
                ViewKeys.AutoPlayTextToSpeech -> AutoTtsUpdater(this@ReaderSettingsViewModel, checked).run()
                ViewKeys.StopAudioToPlayTTS -> setStopAudioToPlayTTS(checked)
                ViewKeys.PagesMovesToKnown -> setMoveBlueWordsToKnown(checked)
                ViewKeys.AutoCreateLingQs -> AutoTorriTraCreationUpdater(this@ReaderSettingsViewModel, checked).run()
                ViewKeys.CwtMeanings -> CwtMeaningsUpdater(this@ReaderSettingsViewModel, checked).run()
                ViewKeys.MergeMeanings -> setMergeMeanings(checked)
                ViewKeys.StatusBar -> setStatusBar(checked)
                ViewKeys.TapToPage -> setTapToPage(checked)
                ViewKeys.StreakMilestonesShow -> setShowStreakMilestones(checked)
                ViewKeys.ShowVocabulary -> setShowVocabulary(checked)
                ViewKeys.ShowRelatedPhrasesHighlight -> setShowRelatedPhraseHighlight(checked)
                ViewKeys.AudioUnderline -> AudioUnderlineUpdater(this@ReaderSettingsViewModel, checked).run()
                ViewKeys.ShowSpacesBetweenWords -> setShowSpacesBetweenWords(checked)
                ViewKeys.TransliterationStatus -> setTransliterationStatus(checked)
                else -> Unit
            }
        }
    }

    /** A slider moved to [progress]: the size (or spacing) moves one step towards it. */
    fun onSlide(key: ViewKeys, progress: Int) {
        viewModelScope.launch {
            when (key) {
                ViewKeys.LessonFontSize ->
                    LessonFontSizeUpdater(this@ReaderSettingsViewModel, progress - ReaderDisplayOptions.fontSizes.indexOf(lessonFontSize.value)).run()
                ViewKeys.LessonLineSpacing ->
                    LessonLineSpacingUpdater(this@ReaderSettingsViewModel, progress - ReaderDisplayOptions.lineSpacings.indexOf(lessonLineSpacing.value)).run()
                else -> Unit
            }
        }
    }
}
