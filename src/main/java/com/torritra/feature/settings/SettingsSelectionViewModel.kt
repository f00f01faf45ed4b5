package com.torritra.feature.settings

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.domain.TtsVoicesUseCase
import com.torritra.core.data.repository.DictionaryRepository
import com.torritra.core.data.repository.LanguageRepository
import com.torritra.core.data.repository.ProfileRepository
import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.datastore.ReviewStore
import com.torritra.core.font.FontRepository
import com.torritra.core.font.ReaderFont
import com.torritra.core.model.FeedTopic
import com.torritra.core.model.language.DictionaryLocale
import com.torritra.core.model.token.TextToSpeechVoice
import com.torritra.core.model.user.Profile
import com.torritra.core.player.AudioPlayer
import com.torritra.core.session.UserSessionViewModelDelegate
import dagger.Lazy
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import keys.reviewSettingKey
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** The choices of the setting that the settings screen opened ([selectedViewKey]), and saving one. */
@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class SettingsSelectionViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    @ApplicationContext val context: Context,
    val appPreferences: PreferenceStore,
    val profileStore: ProfileStore,
    val profileRepository: ProfileRepository,
    private val applicationScope: CoroutineScope,
    val reviewSettingsRepository: ReviewStore,
    val settingsRepository: LanguageRepository,
    val audioPlayer: Lazy<AudioPlayer>,
    val ttsVoicesUseCase: TtsVoicesUseCase,
    val bindings: UserSessionViewModelDelegate,
    val dictionaryRepository: DictionaryRepository,
    val repository: FontRepository,
) : ViewModel() {
    val dispatcher: CoroutineDispatcher = Dispatchers.IO
    val selectedViewKey: ViewKeys? = savedStateHandle["viewKey"]
    private val reviewTransliterations = ViewKeys.entries.filter { reviewSettingKey(it).name.endsWith("Transliteration") }

    val titleResId: StateFlow<Int> = MutableStateFlow(
        when (selectedViewKey) {
            ViewKeys.InterfaceLanguage -> R.string.settings_interface_language
            ViewKeys.TimezoneAlert -> R.string.settings_timezone
            ViewKeys.LessonLightHighlight, ViewKeys.LessonDarkHighlight -> R.string.reader_highlight_style
            ViewKeys.ChineseType, ViewKeys.ChineseTraditionType, ViewKeys.JapaneseType, ViewKeys.CantoneseType, ViewKeys.LatinType ->
                R.string.settings_script
            ViewKeys.TokenChineseType, ViewKeys.TokenChineseTraditionType, ViewKeys.TokenJapaneseType, ViewKeys.TokenCantoneseType,
            ViewKeys.TokenLatinType -> R.string.settings_token_script
            ViewKeys.TTSVoice -> R.string.settings_voice
            ViewKeys.DailyGoal -> R.string.daily_goal
            ViewKeys.AddDictionaryLanguage -> R.string.add_another_language
            ViewKeys.Topics -> R.string.settings_topics
            in reviewTransliterations -> R.string.settings_transliteration_title
            else -> R.string.settings_theme
        },
    )

    val interfaceLanguage: StateFlow<String> =
        appPreferences.interfaceLanguage().stateIn(viewModelScope, SharingStarted.Eagerly, "")

    val profile: StateFlow<Profile> = profileStore.profile().stateIn(viewModelScope, SharingStarted.Eagerly, Profile())
    val topics: StateFlow<List<String>> =
        appPreferences.topics().map { it.toList() }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val useWebVoices: StateFlow<Boolean> = appPreferences.appTtsVoiceEnabled().stateIn(viewModelScope, SharingStarted.Eagerly, false)
    /** The server's voices of the language, loaded while the voices show. */
    val ttsVoices = MutableStateFlow<List<TextToSpeechVoice>>(emptyList())
    /** The locales that dictionaries can give meanings in, loaded while they show. */
    val dictionaryLocales = MutableStateFlow<List<DictionaryLocale>?>(null)
    private val refreshes = MutableStateFlow(0)
    /** The font whose download runs or ran last, with its progress (-1 while none runs). */
    val downloadProgress = MutableStateFlow<Pair<ReaderFont, Int>?>(null)
    private val topicLock = Mutex()

    init {
        if (selectedViewKey == ViewKeys.TTSVoice) viewModelScope.launch { syncTtsVoices(this@SettingsSelectionViewModel) }
        if (selectedViewKey == ViewKeys.LessonFont) viewModelScope.launch { syncDownloadState(this@SettingsSelectionViewModel) }
    }

    /** The language that the user learns now. */
    suspend fun languageCode(): String = profileStore.profile().first().language

    /** Builds the choices again, so that they show what was saved. */
    fun refreshSettings() {
        refreshes.value++
    }

    /** The key that the screen opened, that the choices are saved under. */
    val key: ViewKeys get() = checkNotNull(selectedViewKey)

    /** The user's variant (transliteration) of each review mode, by [variants.variantLanguageCode]; null until read. */
    class LanguageVariants(val languageVariants: StateFlow<Map<String, String>?>)

    val userManager = LanguageVariants(reviewSettingsRepository.transliterationScripts().stateIn(viewModelScope, SharingStarted.Eagerly, null))

    /** The choices shown: the last list of [lessonState]. */
    val selectionItems = MutableStateFlow<List<SettingsSelectionItem>>(emptyList())
    val items: StateFlow<List<SettingsSelectionItem>> = selectionItems

    /** The choices of the opened key, built again on each change of what they show. */
    val lessonState: Flow<List<SettingsSelectionItem>?> =
        combine(appPreferences.currentTheme(), interfaceLanguage, profileStore.profile(), combine(refreshes, downloadProgress, userManager.languageVariants) { _, _, _ -> }, ttsVoices) { theme, _, profile, _, _ ->
            theme to profile
        }
            .transformLatest { (theme, profile) ->
                when (selectedViewKey) {
                    ViewKeys.Theme -> themeItems(theme)
                    ViewKeys.InterfaceLanguage -> interfaceLanguageItems(this)
                    ViewKeys.TimezoneAlert -> timezoneItems(profile, this)
                    // Reader settings: the highlight style of the light or the dark theme
                    ViewKeys.LessonLightHighlight -> lessonHighlightStyleItems(appPreferences.highlightStyle().first(), this)
                    ViewKeys.LessonDarkHighlight -> lessonHighlightStyleItems(appPreferences.secondaryHighlightStyle().first(), this)
                    // The scripts of the lesson text, and apart from them the word popup's (Token*)
                    ViewKeys.ChineseType -> chineseScriptItems(appPreferences.chineseScript().first(), this)
                    ViewKeys.ChineseTraditionType -> chineseTraditionalScriptItems(appPreferences.chineseTraditionalScript().first(), this)
                    ViewKeys.JapaneseType -> japaneseScriptSelectionItems(this, appPreferences.japaneseScript().first())
                    ViewKeys.CantoneseType -> emitCantoneseItems(appPreferences.cantoneseScript().first())
                    ViewKeys.LatinType -> latinScriptItems(appPreferences.latinScript().first())
                    ViewKeys.TokenChineseType -> tokenChineseScriptItems(appPreferences.tokenChineseScript().first(), this)
                    ViewKeys.TokenChineseTraditionType ->
                        tokenChineseTraditionalScriptItems(appPreferences.tokenChineseTraditionalScript().first(), this)
                    ViewKeys.TokenJapaneseType -> tokenJapaneseScriptSelectionItems(this, appPreferences.tokenJapaneseScript().first())
                    ViewKeys.TokenCantoneseType -> cantoneseScriptItems(appPreferences.tokenCantoneseScript().first())
                    ViewKeys.TokenLatinType -> tokenLatinScriptItems(appPreferences.tokenLatinScript().first())
                    ViewKeys.TTSVoice -> emit(
                        voiceItems(
                            ttsVoices.value, appPreferences.ttsVoices().first(), appPreferences.localTtsVoices().first(),
                            appPreferences.appTtsVoiceEnabled().first(),
                        ),
                    )
                    ViewKeys.AddDictionaryLanguage -> settingsRepository.observeActiveLanguage().first()?.let { language ->
                        dictionaryLocales.value = dictionaryLocales(this@SettingsSelectionViewModel, language, profile)
                        emit(dictionaryLocaleItems(dictionaryLocales.value.orEmpty(), profile))
                    }
                    ViewKeys.DailyGoal -> emitDailyGoalItems(this@SettingsSelectionViewModel, appPreferences.dailyGoal().first())
                    ViewKeys.Topics -> topicItems(appPreferences.topics().first(), this)
                    ViewKeys.LessonFont -> emit(fontItems(appPreferences.readerFonts().first(), downloadProgress.value))
                    // The review's: the scripts of the language that the mode can show
                    in reviewTransliterations -> languageVariantItems(this)
                    else -> emit(emptyList())
                }
            }

    init {
        viewModelScope.launch { syncLessonState(this@SettingsSelectionViewModel) }
    }

    /**
     * Saves the picked choice ([updateSettingSuspend]: the device's stores, and the profile through
     * the profile-settings worker or the server), then shows it. It runs in the application's scope,
     * so closing the sheet doesn't cancel it.
     */
    /** A feed topic was tapped: it is turned on or off for the language, and kept on the device. */
    fun updateTopic(topic: FeedTopic) {
        applicationScope.launch {
            topicLock.withLock {
                val chosen = appPreferences.topics().first().toSet().let { if (topic.key in it) it - topic.key else it + topic.key }
                updateSettingSuspend(SettingUpdate.TopicUpdate(topic), ViewKeys.Topics, languageCode(), context)
                appPreferences.saveTopics(chosen)
            }
            refreshSettings()
        }
    }

    /** A font was picked: it is downloaded, then kept for the language. */
    fun updateFont(item: SettingsSelectionItem.Font) {
        applicationScope.launch {
            downloadFont(this@SettingsSelectionViewModel, ReaderFont.fromName(item.label))
            updateSetting(SettingsSelectionItem.Item(key = item.key, value = item.label, isSelected = true))
        }
    }

    fun updateSetting(item: SettingsSelectionItem.Item) {
        applicationScope.launch {
            updateSettingSuspend(SettingUpdate.Selection(item), item.key, languageCode(), context)
            refreshSettings()
        }
    }
}
