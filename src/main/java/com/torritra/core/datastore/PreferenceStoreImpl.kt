/*
 * Keeps the app's device settings in a Preferences DataStore, exposing each as a cold Flow with a
 * fallback for a missing key and a suspend setter that runs one dataStore.edit transaction. Reads
 * start from the data getter. Plain flags and strings go through flag() and string(), enums are
 * stored by name and read back with valueOf, and maps are kept as one JSON string that json()
 * parses with mapType(). Many settings are handed to flow and edit objects that take the raw data
 * flow or the edit's MutablePreferences together with this store. The direct edits and saveJson()
 * replace a key's whole value rather than merging into it.
 */
package com.torritra.core.datastore

import android.content.Context
import android.content.SharedPreferences
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.torritra.core.font.ReaderFont
import com.torritra.core.font.ReaderFontSerializer
import com.torritra.core.model.LearningLevel
import com.torritra.core.model.settings.LessonHighlightStyle
import com.torritra.core.model.settings.Theme
import com.torritra.core.model.token.LocalTextToSpeechVoice
import com.torritra.core.model.token.TextToSpeechVoice
import dagger.hilt.android.qualifiers.ApplicationContext
import java.lang.reflect.Type
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The preferencesDataStore delegate builds one DataStore for the file name preference_store and
 * returns that same instance on every later read, so all access in the process shares one store;
 * two active DataStores on one file are not allowed.
 */
private val Context.preferenceDataStore by preferencesDataStore(name = "preference_store")

/**
 * The device settings on DataStore preferences. Maps are kept as JSON strings; the reading flows
 * and the edit steps beside this class read and write each key.
 */
@Singleton
class PreferenceStoreImpl internal constructor(
    private val dataStore: DataStore<Preferences>,
    // Only the app's store has them; a store made over a bare file has none
    private val plainPreferences: SharedPreferences? = null,
) : PreferenceStore {
    // Throws NullPointerException when the store was built through the internal constructor
    // without plain preferences; only the injected constructor supplies them.
    override val sharedPreferences get() = plainPreferences!!
    // Hilt's entry point: it wraps the context's shared preference_store DataStore with
    // editedOnIo() and opens the private SharedPreferences file named preferences, so
    // sharedPreferences is usable on this path.
    @Inject
    constructor(@ApplicationContext context: Context) :
        this(context.preferenceDataStore.editedOnIo(), context.getSharedPreferences("preferences", Context.MODE_PRIVATE))

    // json() and saveJson() both use this instance, so a map written by saveJson is read back with
    // the same adapters.
    internal val moshi: Moshi = storeMoshi

    // Key names are the strings stored on disk; renaming one leaves earlier values under the old
    // name, where no reader here finds them.
    internal val interfaceLanguageKey = stringPreferencesKey("interface_language")
    internal val dailyGoalKey = stringPreferencesKey("daily_goal")
    internal val themeKey = stringPreferencesKey("theme")
    internal val topicsKey = stringSetPreferencesKey("topics")
    internal val languagesKey = stringSetPreferencesKey("languages")
    internal val mandarinScriptKey = stringPreferencesKey("mandarin_script")
    internal val chineseTraditionalScriptKey = stringPreferencesKey("chinese_traditional_script")
    internal val cantoneseScriptKey = stringPreferencesKey("cantonese_script")
    internal val japaneseScriptKey = stringPreferencesKey("japanese_script")
    internal val latinScriptKey = stringPreferencesKey("latin_script")
    internal val autoTTSKey = booleanPreferencesKey("auto_tts")
    internal val useWebVoicesKey = booleanPreferencesKey("use_web_voices")
    internal val stopAudioToPlayTTSKey = booleanPreferencesKey("stop_audio_to_play_tts")
    internal val localTtsVoiceKey = stringPreferencesKey("local_tts_voice")
    internal val ttsVoiceKey = stringPreferencesKey("tts_voice")
    internal val autoTorriTraCreationKey = booleanPreferencesKey("auto_torritra_creation")
    internal val cwtMeaningsKey = booleanPreferencesKey("cwt_meanings")
    internal val secondaryMeaningsKey = booleanPreferencesKey("secondary_meanings")
    internal val statusBarKey = booleanPreferencesKey("status_bar")
    internal val transliterationStatusKey = booleanPreferencesKey("transliteration_status")
    internal val moveBlueWordsToKnownKey = booleanPreferencesKey("move_blue_words_to_known")
    internal val showRelatedPhraseHighlightKey = booleanPreferencesKey("show_related_phrase_highlight")
    internal val showSpacesBetweenWordsKey = booleanPreferencesKey("show_spaces_between_words")
    internal val showVocabularyKey = booleanPreferencesKey("show_vocabulary")
    internal val showStreakMilestonesKey = booleanPreferencesKey("show_streak_milestones")
    internal val showTimezoneAlertKey = booleanPreferencesKey("show_timezone_alert")
    internal val hasSeenStreakChallengeKey = booleanPreferencesKey("has_seen_streak_challenge")
    internal val disableDownloadsPlaylistKey = booleanPreferencesKey("disable_downloads_playlist")
    internal val betaLanguageWarningKey = stringPreferencesKey("beta_language_warning")
    internal val defaultShelfTabKey = stringPreferencesKey("default_shelf_tab")
    internal val languageFeedLevelsKey = stringPreferencesKey("language_feed_levels")
    internal val lessonFontKey = stringPreferencesKey("lesson_font")

    // Each read starts from the store's data flow, which emits the current Preferences on
    // collection and again after each edit; the flows built on it are cold and do no I/O until
    // collected.
    private val data: Flow<Preferences> get() = dataStore.data

    // A missing key gives the default, while a stored true or false is returned as it is; for
    // example showVocabulary() emits true until false is saved.
    private fun flag(key: Preferences.Key<Boolean>, default: Boolean) = data.map { it[key] ?: default }

    // A key that was never written emits an empty string rather than null.
    private fun string(key: Preferences.Key<String>) = data.map { it[key] ?: "" }

    // Parses the whole map from the key's JSON string on each emission. A missing key parses "{}"
    // to an empty map, and a JSON null also ends as emptyMap(). T is not checked against type, so
    // callers must pass a type built for the same map.
    private fun <T> json(key: Preferences.Key<String>, type: Type): Flow<Map<String, T>> =
        data.map { moshi.adapter<Map<String, T>>(type).fromJson(it[key] ?: "{}") ?: emptyMap() }

    // Builds the reflective Map<String, valueType> that Moshi needs to pick an adapter;
    // mapType(String::class.java) gives Map<String, String>.
    private fun mapType(valueType: Type): Type =
        Types.newParameterizedType(Map::class.java, String::class.java, valueType)

    // The flow object is handed the raw data flow and this store, and the edit passes its
    // MutablePreferences along; the same pairing recurs for most settings below.
    override fun interfaceLanguage(): Flow<String> = InterfaceLanguageFlow(data, this)
    override suspend fun saveInterfaceLanguage(language: String) {
        dataStore.edit { setInterfaceLanguage(this, it, language) }
    }

    override fun dailyGoal(): Flow<String> = DailyGoalFlow(data, this)
    override suspend fun saveDailyGoal(goal: String) {
        dataStore.edit { setDailyGoal(this, it, goal) }
    }

    // The stored string is read back as a Theme constant name with valueOf, which needs an exact
    // match; a missing key gives Theme.System.
    override fun currentTheme(): Flow<Theme> = data.map { prefs ->
        prefs[themeKey]?.let { Theme.valueOf(it) } ?: Theme.System
    }
    override suspend fun saveTheme(theme: Theme) {
        dataStore.edit { SetThemeEdit(this, theme)(it) }
    }

    // No stored set yields an empty set.
    override fun topics(): Flow<Set<String>> = data.map { it[topicsKey] ?: emptySet() }
    override suspend fun saveTopics(topics: Set<String>) {
        dataStore.edit { SetTopicsEdit(this, topics)(it) }
    }
    // Converting to a set drops duplicates, so ["en", "fr", "en"] is stored as {"en", "fr"}; the
    // whole stored set is replaced.
    override suspend fun updateLanguages(languages: List<String>) {
        dataStore.edit { it[languagesKey] = languages.toSet() }
    }

    override fun chineseScript(): Flow<String> = MandarinScriptFlow(data, this)
    override suspend fun saveChineseScript(script: String) {
        // Because it is passed straight to edit, SetMandarinScript must itself be a suspend
        // (MutablePreferences) -> Unit. It runs inside one transaction just as the lambda form
        // used elsewhere does.
        dataStore.edit(SetMandarinScript(this, script))
    }

    override fun chineseTraditionalScript(): Flow<String> = ChineseTraditionalScriptFlow(data, this)
    override suspend fun saveChineseTraditionalScript(script: String) {
        dataStore.edit { setChineseTraditionalScript(this, it, script) }
    }

    // Read with string(), so a missing Cantonese script emits an empty string, while the write
    // still goes through setCantoneseScript.
    override fun cantoneseScript(): Flow<String> = string(cantoneseScriptKey)
    override suspend fun saveCantoneseScript(script: String) {
        dataStore.edit { setCantoneseScript(this, it, script) }
    }

    override fun japaneseScript(): Flow<String> = string(japaneseScriptKey)
    override suspend fun saveJapaneseScript(script: String) {
        dataStore.edit { setJapaneseScript(this, it, script) }
    }

    override fun latinScript(): Flow<String> = string(latinScriptKey)
    override suspend fun saveLatinScript(script: String) {
        dataStore.edit(SetLatinScript(this, script))
    }

    override fun isTtsEnabled(): Flow<Boolean> = AutoTTSFlow(data, this)
    override suspend fun setAutoTTS(enabled: Boolean) {
        dataStore.edit { setAutoTTS(this, it, enabled) }
    }

    override fun appTtsVoiceEnabled(): Flow<Boolean> = UseWebVoicesFlow(data, this)
    override suspend fun saveUseWebVoices(enabled: Boolean) {
        dataStore.edit { SetUseWebVoicesEdit(this, enabled)(it) }
    }

    override fun pauseOnTermPlayback(): Flow<Boolean> = StopAudioToPlayTTSFlow(data, this)
    override suspend fun setStopAudioToPlayTTS(enabled: Boolean) {
        dataStore.edit { SetStopAudioToPlayTTSEdit(this, enabled)(it) }
    }

    // Voices are kept as one JSON object keyed by string. json() rebuilds and re-emits the whole
    // map on every settings change, not only when this key changes.
    override fun localTtsVoices(): Flow<Map<String, LocalTextToSpeechVoice>> =
        json(localTtsVoiceKey, mapType(LocalTextToSpeechVoice::class.java))
    override suspend fun saveLocalTextToSpeechVoices(voices: Map<String, LocalTextToSpeechVoice>) {
        // LinkedHashMap copies the caller's map in its iteration order, so later changes to the
        // caller's map do not reach the edit.
        dataStore.edit(SetLocalTtsVoice(this, LinkedHashMap(voices)))
    }

    override fun ttsVoices(): Flow<Map<String, TextToSpeechVoice>> =
        json(ttsVoiceKey, mapType(TextToSpeechVoice::class.java))
    override suspend fun saveTextToSpeechVoices(voices: Map<String, TextToSpeechVoice>) {
        dataStore.edit { SetTtsVoiceEdit(this, voices)(it) }
    }

    override fun autoCreate(): Flow<Boolean> = AutoTorriTraCreationFlow(data, this)
    override suspend fun setAutoTorriTraCreation(enabled: Boolean) {
        dataStore.edit { setAutoTorriTraCreation(this, it, enabled) }
    }

    // Emits Unit for every emission of the data flow, so a collector hears of a write to any key
    // in this store but not which key changed.
    override fun settingsChanges(): Flow<Unit> = data.map { }
    override fun cwtMeaningsEnabled(): Flow<Boolean> = CwtMeaningsFlow(data, this)
    override suspend fun setCwtMeanings(enabled: Boolean) {
        dataStore.edit { setCwtMeanings(this, it, enabled) }
    }

    override fun mergeMeaningsEnabled(): Flow<Boolean> = SecondaryMeaningsFlow(data, this)
    override suspend fun setSecondaryMeanings(enabled: Boolean) {
        dataStore.edit(SetSecondaryMeanings(this, enabled))
    }

    override fun showStatusBar(): Flow<Boolean> = StatusBarFlow(data, this)
    override suspend fun setStatusBar(enabled: Boolean) {
        dataStore.edit { SetStatusBarEdit(this, enabled)(it) }
    }

    override fun transliterationStatus(): Flow<Boolean> = TransliterationStatusFlow(data, this)
    override suspend fun setTransliterationStatus(enabled: Boolean) {
        dataStore.edit { SetTransliterationStatusEdit(this, enabled)(it) }
    }

    override fun moveKnownFlow(): Flow<Boolean> = MoveBlueWordsToKnownFlow(data, this)
    override suspend fun setMoveBlueWordsToKnown(enabled: Boolean) {
        dataStore.edit(SetMoveBlueWordsToKnown(this, enabled))
    }

    // Missing flags default per setting: related-phrase highlight, vocabulary, streak milestones
    // and the timezone alert default to true, while spaces between words and the streak challenge
    // default to false.
    override fun showRelatedPhraseHighlight(): Flow<Boolean> = flag(showRelatedPhraseHighlightKey, true)
    override suspend fun setShowRelatedPhraseHighlight(enabled: Boolean) {
        dataStore.edit(SetShowRelatedPhraseHighlight(this, enabled))
    }

    override fun showSpacesBetweenWords(): Flow<Boolean> = flag(showSpacesBetweenWordsKey, false)
    override suspend fun setShowSpacesBetweenWords(enabled: Boolean) {
        dataStore.edit(SetShowSpacesBetweenWords(this, enabled))
    }

    override fun showVocabulary(): Flow<Boolean> = flag(showVocabularyKey, true)
    override suspend fun setShowVocabulary(enabled: Boolean) {
        dataStore.edit(SetShowVocabulary(this, enabled))
    }

    override fun showStreakMilestones(): Flow<Boolean> = flag(showStreakMilestonesKey, true)
    override suspend fun setShowStreakMilestones(enabled: Boolean) {
        dataStore.edit(SetShowStreakMilestones(this, enabled))
    }

    override fun showTimezoneAlert(): Flow<Boolean> = flag(showTimezoneAlertKey, true)
    override suspend fun setShowTimezoneAlert(enabled: Boolean) {
        dataStore.edit(SetShowTimezoneAlert(this, enabled))
    }

    override fun hasSeenStreakChallenge(): Flow<Boolean> = flag(hasSeenStreakChallengeKey, false)
    override suspend fun setHasSeenStreakChallenge(enabled: Boolean) {
        dataStore.edit { setHasSeenStreakChallenge(this, it, enabled) }
    }

    override fun disableDownloadsFlow(): Flow<Boolean> = DisableDownloadsPlaylistFlow(data, this)
    override suspend fun setDisableDownloadsPlaylist(enabled: Boolean) {
        dataStore.edit { setDisableDownloadsPlaylist(this, it, enabled) }
    }

    override fun betaWarnings(): Flow<Map<String, Boolean>> = BetaLanguageWarningFlow(data, this)
    override suspend fun setBetaLanguageWarning(values: Map<String, Boolean>) {
        // The map of warning flags is copied into a LinkedHashMap before the edit, as the voice
        // and shelf-tab maps are.
        dataStore.edit { setBetaLanguageWarning(this, it, LinkedHashMap(values)) }
    }

    override fun selectedShelfTabs(): Flow<Map<String, String>> =
        json(defaultShelfTabKey, mapType(String::class.java))
    override suspend fun saveSelectedShelfTabs(tabs: Map<String, String>) {
        dataStore.edit { setDefaultShelfTab(this, it, LinkedHashMap(tabs)) }
    }

    // The value type nests two maps, Map<String, Map<LearningLevel, Boolean>>. The inner value
    // uses the boxed java.lang.Boolean because a generic type argument cannot be a primitive.
    override fun feedLevels(): Flow<Map<String, Map<LearningLevel, Boolean>>> = json(
        languageFeedLevelsKey,
        mapType(Types.newParameterizedType(Map::class.java, LearningLevel::class.java, Boolean::class.javaObjectType)),
    )
    override suspend fun saveFeedLevels(levels: Map<String, Map<LearningLevel, Boolean>>) {
        dataStore.edit(SetLanguageFeedLevels(this, levels))
    }

    // Fonts are stored as a JSON map of strings, and each value becomes a ReaderFont through
    // ReaderFontSerializer.deserialize after parsing; the key therefore holds serialized strings,
    // not ReaderFont JSON.
    override fun readerFonts(): Flow<Map<String, ReaderFont>> = json<String>(lessonFontKey, mapType(String::class.java))
        .map { fonts -> fonts.mapValues { ReaderFontSerializer.deserialize(it.value) } }
    override suspend fun saveReaderFonts(fonts: Map<String, ReaderFont>) {
        dataStore.edit(SetLessonFont(this, LinkedHashMap(fonts)))
    }

    // Reader settings
    internal val lessonFontSizeKey = intPreferencesKey("lesson_font_size")
    internal val lessonLineSpacingKey = doublePreferencesKey("lesson_line_spacing")
    internal val lightHighlightStyleKey = stringPreferencesKey("light_highlight_style")
    internal val darkHighlightStyleKey = stringPreferencesKey("dark_highlight_style")

    // Falls back to DEFAULT_LESSON_FONT_SIZE, 22, when no size is stored.
    override fun lessonFontSizeFlow(): Flow<Int> = data.map { it[lessonFontSizeKey] ?: DEFAULT_LESSON_FONT_SIZE }
    override suspend fun setLessonFontSize(size: Int) {
        dataStore.edit { it[lessonFontSizeKey] = size }
    }
    // Falls back to DEFAULT_LESSON_LINE_SPACING, 1.2, when no spacing is stored.
    override fun lessonLineSpacingFlow(): Flow<Double> = data.map { it[lessonLineSpacingKey] ?: DEFAULT_LESSON_LINE_SPACING }
    override suspend fun setLessonLineSpacing(spacing: Double) {
        dataStore.edit { it[lessonLineSpacingKey] = spacing }
    }
    // highlightStyle() reads the light key and secondaryHighlightStyle() reads the dark one, so
    // saveLightHighlightStyle and saveDarkHighlightStyle feed these two flows in that order.
    override fun highlightStyle(): Flow<LessonHighlightStyle> = highlight(lightHighlightStyleKey)
    override suspend fun saveLightHighlightStyle(style: LessonHighlightStyle) {
        dataStore.edit { it[lightHighlightStyleKey] = style.name }
    }
    override fun secondaryHighlightStyle(): Flow<LessonHighlightStyle> = highlight(darkHighlightStyleKey)
    override suspend fun saveDarkHighlightStyle(style: LessonHighlightStyle) {
        dataStore.edit { it[darkHighlightStyleKey] = style.name }
    }
    // Styles are stored by constant name. A missing key gives LessonHighlightStyle.Default, and
    // valueOf needs an exact name match.
    private fun highlight(key: Preferences.Key<String>) =
        data.map { prefs -> prefs[key]?.let { LessonHighlightStyle.valueOf(it) } ?: LessonHighlightStyle.Default }
    // The reader settings sheet
    internal val tapToPageKey = booleanPreferencesKey("tap_to_page")
    internal val audioUnderlineKey = booleanPreferencesKey("audio_underline")
    internal val localVoicesMissingKey = booleanPreferencesKey("local_voices_missing")
    // Tap-to-page defaults to off when never set, and the audio underline below defaults to on.
    override fun tapToPage(): Flow<Boolean> = flag(tapToPageKey, false)
    override suspend fun setTapToPage(enabled: Boolean) {
        dataStore.edit { it[tapToPageKey] = enabled }
    }
    override fun audioUnderline(): Flow<Boolean> = flag(audioUnderlineKey, true)
    override suspend fun setAudioUnderline(underlined: Boolean) {
        dataStore.edit { it[audioUnderlineKey] = underlined }
    }
    override suspend fun setLocalVoicesMissing(missing: Boolean) {
        dataStore.edit { it[localVoicesMissingKey] = missing }
    }

    // Library
    internal val cardCountFromServerKey = intPreferencesKey("card_count_from_server")
    override suspend fun setCardCountFromServer(count: Int) {
        dataStore.edit { it[cardCountFromServerKey] = count }
    }

    // Library
    internal val streakShownDatesKey = stringPreferencesKey("streak_shown_dates")
    internal val remoteConfigKey = stringPreferencesKey("remote_config")
    // Both maps go through json() to read and saveJson() to write, so each is a Map<String,
    // String> held as one JSON string.
    override fun streakShownDates(): Flow<Map<String, String>> = json(streakShownDatesKey, mapType(String::class.java))
    override suspend fun saveStreakShownDates(dates: Map<String, String>) = saveJson(streakShownDatesKey, dates)
    override fun remoteConfig(): Flow<Map<String, String>> = json(remoteConfigKey, mapType(String::class.java))
    override suspend fun setFetchRemoteConfig(config: Map<String, String>) = saveJson(remoteConfigKey, config)

    // Serializes the map before opening the edit, then replaces the key's whole string: saving
    // {"a": "1"} over a stored {"b": "2"} leaves only {"a": "1"}.
    private suspend fun saveJson(key: Preferences.Key<String>, values: Map<String, String>) {
        val json = moshi.adapter<Map<String, String>>(mapType(String::class.java)).toJson(values)
        dataStore.edit { it[key] = json }
    }

    // Settings selection: the word popup's scripts
    internal val tokenMandarinScriptKey = stringPreferencesKey("token_mandarin_script")
    internal val tokenChineseTraditionalScriptKey = stringPreferencesKey("token_chinese_traditional_script")
    internal val tokenJapaneseScriptKey = stringPreferencesKey("token_japanese_script")
    internal val tokenCantoneseScriptKey = stringPreferencesKey("token_cantonese_script")
    internal val tokenLatinScriptKey = stringPreferencesKey("token_latin_script")

    // The word popup's scripts use their own token_ keys, apart from the lesson script keys above,
    // so changing one never changes the other; missing values emit an empty string.
    override fun tokenChineseScript(): Flow<String> = string(tokenMandarinScriptKey)
    override fun tokenChineseTraditionalScript(): Flow<String> = string(tokenChineseTraditionalScriptKey)
    override fun tokenJapaneseScript(): Flow<String> = string(tokenJapaneseScriptKey)
    override fun tokenCantoneseScript(): Flow<String> = string(tokenCantoneseScriptKey)
    override fun tokenLatinScript(): Flow<String> = string(tokenLatinScriptKey)
    override suspend fun saveTokenChineseScript(script: String) {
        dataStore.edit { it[tokenMandarinScriptKey] = script }
    }
    override suspend fun saveTokenChineseTraditionalScript(script: String) {
        dataStore.edit { it[tokenChineseTraditionalScriptKey] = script }
    }
    override suspend fun saveTokenJapaneseScript(script: String) {
        dataStore.edit { it[tokenJapaneseScriptKey] = script }
    }
    override suspend fun saveTokenCantoneseScript(script: String) {
        dataStore.edit { it[tokenCantoneseScriptKey] = script }
    }
    override suspend fun saveTokenLatinScript(script: String) {
        dataStore.edit { it[tokenLatinScriptKey] = script }
    }

    // These are the fallbacks for the lesson size and spacing flows; changing them alters what
    // users who never set a value see.
    companion object {
        const val DEFAULT_LESSON_FONT_SIZE = 22
        const val DEFAULT_LESSON_LINE_SPACING = 1.2
    }
}
