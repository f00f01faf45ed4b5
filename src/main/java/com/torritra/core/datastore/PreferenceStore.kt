package com.torritra.core.datastore

import android.content.SharedPreferences
import com.torritra.core.font.ReaderFont
import com.torritra.core.model.LearningLevel
import com.torritra.core.model.settings.LessonHighlightStyle
import com.torritra.core.model.settings.Theme
import com.torritra.core.model.token.LocalTextToSpeechVoice
import com.torritra.core.model.token.TextToSpeechVoice
import kotlinx.coroutines.flow.Flow

/**
 * The app's settings on this device: reader, popup, TTS and library choices. Each reader flow
 * emits the stored value, or its default while nothing is stored.
 */
interface PreferenceStore {
    /** The plain counters and choices that screens read by key ("lessonsOpened", "pagingDealWithWords", ...). */
    val sharedPreferences: SharedPreferences

    fun interfaceLanguage(): Flow<String>
    suspend fun saveInterfaceLanguage(language: String)
    fun dailyGoal(): Flow<String>
    suspend fun saveDailyGoal(goal: String)
    /** The last sign-up: its way (1 email, 2 Facebook, 3 Google) and whether it went through. */
    suspend fun saveRegistration(registration: Pair<Int, Boolean>) =
        sharedPreferences.edit().putInt("registrationType", registration.first).putBoolean("registered", registration.second).apply()
    /** An email sign-up (whether it went through, the last name and the email). */
    suspend fun saveRegistration(registration: Triple<Boolean, String, String>) {
        saveRegistration(1 to registration.first)
        sharedPreferences.edit().putString("registrationLastName", registration.second).putString("registrationEmail", registration.third).apply()
    }
    fun currentTheme(): Flow<Theme>
    suspend fun saveTheme(theme: Theme)
    fun topics(): Flow<Set<String>>
    suspend fun saveTopics(topics: Set<String>)
    /** The languages chosen on the vocabulary's language selection. */
    suspend fun updateLanguages(languages: List<String>)

    fun chineseScript(): Flow<String>
    suspend fun saveChineseScript(script: String)
    fun chineseTraditionalScript(): Flow<String>
    suspend fun saveChineseTraditionalScript(script: String)
    fun cantoneseScript(): Flow<String>
    suspend fun saveCantoneseScript(script: String)
    fun japaneseScript(): Flow<String>
    suspend fun saveJapaneseScript(script: String)
    fun latinScript(): Flow<String>
    suspend fun saveLatinScript(script: String)

    fun isTtsEnabled(): Flow<Boolean>
    suspend fun setAutoTTS(enabled: Boolean)
    fun appTtsVoiceEnabled(): Flow<Boolean>
    suspend fun saveUseWebVoices(enabled: Boolean)
    fun pauseOnTermPlayback(): Flow<Boolean>
    suspend fun setStopAudioToPlayTTS(enabled: Boolean)
    fun localTtsVoices(): Flow<Map<String, LocalTextToSpeechVoice>>
    suspend fun saveLocalTextToSpeechVoices(voices: Map<String, LocalTextToSpeechVoice>)
    fun ttsVoices(): Flow<Map<String, TextToSpeechVoice>>
    suspend fun saveTextToSpeechVoices(voices: Map<String, TextToSpeechVoice>)

    fun autoCreate(): Flow<Boolean>
    suspend fun setAutoTorriTraCreation(enabled: Boolean)
    fun cwtMeaningsEnabled(): Flow<Boolean>
    suspend fun setCwtMeanings(enabled: Boolean)
    fun mergeMeaningsEnabled(): Flow<Boolean>
    suspend fun setSecondaryMeanings(enabled: Boolean)
    fun showStatusBar(): Flow<Boolean>
    suspend fun setStatusBar(enabled: Boolean)
    fun transliterationStatus(): Flow<Boolean>
    suspend fun setTransliterationStatus(enabled: Boolean)
    fun moveKnownFlow(): Flow<Boolean>
    suspend fun setMoveBlueWordsToKnown(enabled: Boolean)
    fun showRelatedPhraseHighlight(): Flow<Boolean>
    suspend fun setShowRelatedPhraseHighlight(enabled: Boolean)
    fun showSpacesBetweenWords(): Flow<Boolean>
    suspend fun setShowSpacesBetweenWords(enabled: Boolean)
    fun showVocabulary(): Flow<Boolean>
    suspend fun setShowVocabulary(enabled: Boolean)
    fun showStreakMilestones(): Flow<Boolean>
    suspend fun setShowStreakMilestones(enabled: Boolean)
    fun showTimezoneAlert(): Flow<Boolean>
    suspend fun setShowTimezoneAlert(enabled: Boolean)
    fun hasSeenStreakChallenge(): Flow<Boolean>
    suspend fun setHasSeenStreakChallenge(enabled: Boolean)
    fun disableDownloadsFlow(): Flow<Boolean>
    suspend fun setDisableDownloadsPlaylist(enabled: Boolean)

    /** Per language code: whether the beta language warning is to show (false once dismissed). */
    fun betaWarnings(): Flow<Map<String, Boolean>>
    suspend fun setBetaLanguageWarning(values: Map<String, Boolean>)
    /** Per language code: the library shelf tab shown first. */
    fun selectedShelfTabs(): Flow<Map<String, String>>
    suspend fun saveSelectedShelfTabs(tabs: Map<String, String>)
    /** Per language code: the library levels shown in the feed. */
    fun feedLevels(): Flow<Map<String, Map<LearningLevel, Boolean>>>
    suspend fun saveFeedLevels(levels: Map<String, Map<LearningLevel, Boolean>>)
    /** Per language code: the font that the reader sets lessons in. */
    fun readerFonts(): Flow<Map<String, ReaderFont>>
    suspend fun saveReaderFonts(fonts: Map<String, ReaderFont>)

    // Reader settings: the lesson text's size and line spacing, and the word highlights'
    // style in the light theme (highlightStyle) and in the dark theme (secondaryHighlightStyle).
    /** Each change of any setting that the store keeps. */
    fun settingsChanges(): Flow<Unit>
    fun lessonFontSizeFlow(): Flow<Int>
    suspend fun setLessonFontSize(size: Int)
    fun lessonLineSpacingFlow(): Flow<Double>
    suspend fun setLessonLineSpacing(spacing: Double)
    fun highlightStyle(): Flow<LessonHighlightStyle>
    suspend fun saveLightHighlightStyle(style: LessonHighlightStyle)
    fun secondaryHighlightStyle(): Flow<LessonHighlightStyle>
    suspend fun saveDarkHighlightStyle(style: LessonHighlightStyle)
    // The reader settings sheet: paging by a tap on the page's edge, the underline of
    // the words that the audio reads, and whether the device has no TTS voice for the language.
    fun tapToPage(): Flow<Boolean>
    suspend fun setTapToPage(enabled: Boolean)
    fun audioUnderline(): Flow<Boolean>
    suspend fun setAudioUnderline(underlined: Boolean)
    suspend fun setLocalVoicesMissing(missing: Boolean)

    // Library: the count of the user's cards that the server gave last.
    suspend fun setCardCountFromServer(count: Int)
    // Library: per language code, the day (yyyy-MM-dd) that its streak was last shown;
    // the remote config's values as the library fetched them last.
    fun streakShownDates(): Flow<Map<String, String>>
    suspend fun saveStreakShownDates(dates: Map<String, String>)
    fun remoteConfig(): Flow<Map<String, String>>
    suspend fun setFetchRemoteConfig(config: Map<String, String>)

    // Settings selection: the scripts of the word popup's tokens, and saving them.
    fun tokenChineseScript(): Flow<String>
    fun tokenChineseTraditionalScript(): Flow<String>
    fun tokenJapaneseScript(): Flow<String>
    fun tokenCantoneseScript(): Flow<String>
    fun tokenLatinScript(): Flow<String>
    suspend fun saveTokenChineseScript(script: String)
    suspend fun saveTokenChineseTraditionalScript(script: String)
    suspend fun saveTokenJapaneseScript(script: String)
    suspend fun saveTokenCantoneseScript(script: String)
    suspend fun saveTokenLatinScript(script: String)

    // The word popup: its settings under the names that the popup reads them by.
    fun mergeMeanings(): Flow<Boolean> = mergeMeaningsEnabled()
    /** A word's card is made when its popup closes (the auto-create setting). */
    fun autoCreateOnDismiss(): Flow<Boolean> = autoCreate()
    /** A tap on another word closes the popup, whose word's card is then made (the auto-create setting). */
    fun popupPreference(): Flow<Boolean> = autoCreate()
    /** The word's reading shows (the transliteration setting). */
    fun isAsianScriptEnabled(): Flow<Boolean> = transliterationStatus()
    /** The reader's tap-to-page switch, as the reader's view model keeps it (ReaderTapToPageFlow's tapToPage). */
    fun toggleSetting(): Flow<Boolean> = tapToPage()
}
