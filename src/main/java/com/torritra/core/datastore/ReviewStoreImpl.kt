/*
 * Keeps the review settings in the Preferences DataStore file review_store. Each setting has a
 * typed key, a reading flow and a writer that runs inside dataStore.edit. The reading flow comes
 * from a per-setting Flow or collector class, or from the local flag helper; the writer is either
 * the set helper or a per-setting edit step object. All reads derive from the same data flow, so
 * every write emits a new snapshot to every active reader. The clear helper resets one mode in a
 * single transaction: it sets the active flag, removes the listed keys and strips the mode's
 * entries from the four JSON map keys.
 */
package com.torritra.core.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.torritra.core.model.settings.ReviewSettingsKeys
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * A top-level delegate yields one DataStore for the file review_store; DataStore permits only one
 * active instance per file in a process, so every store must obtain it from here.
 */
private val Context.reviewDataStore by preferencesDataStore(name = "review_store")

/**
 * The review settings on DataStore preferences. The flows and edit steps beside this class read
 * and write each key; the per-mode maps are kept as JSON strings.
 */
@Singleton
class ReviewStoreImpl internal constructor(
    private val dataStore: DataStore<Preferences>,
) : ReviewStore {
    // Hilt uses this constructor; the internal primary constructor takes a DataStore<Preferences>
    // directly, and every method below goes through that one instance.
    @Inject
    constructor(@ApplicationContext context: Context) : this(context.reviewDataStore.editedOnIo())

    // Internal, like the keys below, because helper classes such as TransliterationScriptsFlow
    // read it through the store reference they are handed.
    internal val moshi: Moshi = storeMoshi

    // These strings are the names stored on disk; changing one leaves the old value unread, and
    // the reader falls back to its default.
    internal val activitiesCardsPerSessionKey = intPreferencesKey("activities_cards_per_session")
    internal val isFlashCardActiveKey = booleanPreferencesKey("is_flash_card_active")
    internal val flashCardReverseActiveKey = booleanPreferencesKey("flash_card_reverse_active")
    internal val isClozeActiveKey = booleanPreferencesKey("is_cloze_active")
    internal val isDictationActiveKey = booleanPreferencesKey("is_dictation_active")
    internal val multiChoiceKey = booleanPreferencesKey("multi_choice_active")
    internal val matchingKey = booleanPreferencesKey("matching_active")
    internal val speakingKey = booleanPreferencesKey("speaking_active")
    internal val unscrambleKey = booleanPreferencesKey("unscramble_active")
    internal val flashCardFrontTermKey = booleanPreferencesKey("flash_card_front_term")
    internal val flashCardFrontPhraseKey = booleanPreferencesKey("flash_card_front_phrase")
    internal val flashCardFrontTranslationKey = booleanPreferencesKey("flash_card_front_translation")
    internal val flashCardFrontStatusKey = booleanPreferencesKey("flash_card_front_status")
    internal val flashCardFrontTagsKey = booleanPreferencesKey("flash_card_front_tags")
    internal val isFlashCardBackTermActiveKey = booleanPreferencesKey("flash_card_back_term")
    internal val isFlashCardBackPhraseActiveKey = booleanPreferencesKey("flash_card_back_phrase")
    internal val isFlashCardBackTranslationActiveKey = booleanPreferencesKey("flash_card_back_translation")
    internal val isFlashCardBackStatusActiveKey = booleanPreferencesKey("flash_card_back_status")
    internal val isFlashCardBackTagsActiveKey = booleanPreferencesKey("flash_card_back_tags")
    internal val isFlashCardBackNoteActiveKey = booleanPreferencesKey("flash_card_back_note")
    internal val flashCardReverseFrontTermKey = booleanPreferencesKey("flash_card_reverse_front_term")
    internal val flashCardReverseFrontPhraseKey = booleanPreferencesKey("flash_card_reverse_front_phrase")
    internal val flashCardReverseFrontTranslationKey = booleanPreferencesKey("flash_card_reverse_front_translation")
    internal val flashCardReverseFrontStatusKey = booleanPreferencesKey("flash_card_reverse_front_status")
    internal val flashCardReverseFrontTagsKey = booleanPreferencesKey("flash_card_reverse_front_tags")
    internal val flashCardReverseBackTermKey = booleanPreferencesKey("flash_card_reverse_back_term")
    internal val flashCardReverseBackPhraseKey = booleanPreferencesKey("flash_card_reverse_back_phrase")
    internal val flashCardReverseBackTranslationKey = booleanPreferencesKey("flash_card_reverse_back_translation")
    internal val flashCardReverseBackStatusKey = booleanPreferencesKey("flash_card_reverse_back_status")
    internal val flashCardReverseBackTagsKey = booleanPreferencesKey("flash_card_reverse_back_tags")
    internal val flashCardReverseBackNoteKey = booleanPreferencesKey("flash_card_reverse_back_note")
    // Each of these four string keys holds one JSON object keyed by mode name, and clear decodes
    // and rewrites all four of them.
    internal val cardShuffleKey = stringPreferencesKey("card_shuffle")
    internal val autoplayTTSStatusesKey = stringPreferencesKey("autoplay_tts_statuses")
    internal val backStatusesKey = stringPreferencesKey("back_statuses")
    internal val transliterationScriptsKey = stringPreferencesKey("transliteration_scripts")

    // Every reader starts from this flow, so a write through dataStore.edit reaches each active
    // reader as a new snapshot.
    private val data: Flow<Preferences> get() = dataStore.data

    /** A flow that hands each preferences snapshot to the collector [make] builds. */
    private fun <T> collected(make: (FlowCollector<T>) -> FlowCollector<Preferences>): Flow<T> =
        flow { data.collect(make(this)) }

    // The inner flow is typed Any and cast unchecked, so erasure hides any mismatch: the collector
    // must emit values of T, or the failure shows up only where a downstream value is used.
    @Suppress("UNCHECKED_CAST")
    private fun <T> collectedAny(make: (FlowCollector<Any>) -> FlowCollector<Preferences>): Flow<T> =
        flow<Any> { data.collect(make(this)) } as Flow<T>

    // Serves settings without a dedicated reader class; an unset key reads as true, so these
    // fields show until they are saved as false.
    private fun flag(key: Preferences.Key<Boolean>) = data.map { it[key] ?: true }

    // Each call is its own edit transaction, so setting several flags this way gives readers one
    // snapshot per flag.
    private suspend fun set(key: Preferences.Key<Boolean>, value: Boolean) {
        dataStore.edit { it[key] = value }
    }

    // The edit step is built anew for each write and applied to the mutable preferences inside the
    // transaction; if it throws, the stored data stays as it was.
    override fun cardsPerSession(): Flow<Int> = collected { ActivitiesCardsPerSessionCollector(it, this) }
    override suspend fun setCardsPerSession(cardsPerSession: Int) {
        dataStore.edit { SetActivitiesCardsPerSession(this, cardsPerSession)(it) }
    }

    override fun isFlashCardActive(): Flow<Boolean> =
        collected { FlashCardActiveCollector<Preferences>(it, this) }
    override suspend fun setFlashcardActive(active: Boolean) {
        dataStore.edit { SetIsFlashCardActive(this, active)(it) }
    }

    // This flag reads through FlashCardReverseActiveFlow but writes through set on
    // flashCardReverseActiveKey directly.
    override fun isFlashCardReverseActive(): Flow<Boolean> = FlashCardReverseActiveFlow(data, this)
    override suspend fun setFlashCardReverseActive(active: Boolean) = set(flashCardReverseActiveKey, active)

    override fun isClozeActive(): Flow<Boolean> = ClozeActiveFlow(data, this)
    override suspend fun setClozeActive(active: Boolean) {
        dataStore.edit { SetIsClozeActive(this, active)(it) }
    }

    override fun isDictationActive(): Flow<Boolean> = DictationActiveFlow(data, this)
    override suspend fun setDictationActive(active: Boolean) {
        dataStore.edit { SetIsDictationActive(this, active)(it) }
    }

    override fun isMultiChoiceActive(): Flow<Boolean> = MultiChoiceActiveFlow(data, this)
    // Here the edit step object is passed to edit as the transform itself, so it must be a suspend
    // (MutablePreferences) -> Unit; the lambda form above only wraps the same call.
    override suspend fun setMultipleChoiceActive(active: Boolean) {
        dataStore.edit(SetIsMultiChoiceActive(this, active))
    }

    override fun isMatchingActive(): Flow<Boolean> = MatchingActiveFlow(data, this)
    override suspend fun setMatchingActive(active: Boolean) {
        dataStore.edit(SetIsMatchingActive(this, active))
    }

    // SpeakingActiveFlow reads speakingKey as false while it is unset, so speaking stays off until
    // enabled, even though its autoplay entry defaults to true.
    override fun isSpeakingActive(): Flow<Boolean> = SpeakingActiveFlow(data, this)
    override suspend fun setSpeakingActive(active: Boolean) {
        dataStore.edit(SetIsSpeakingActive(this, active))
    }

    override fun isUnscrambleActive(): Flow<Boolean> = UnscrambleActiveFlow(data, this)
    override suspend fun setUnscrambleActive(active: Boolean) {
        dataStore.edit(SetIsUnscrambleActive(this, active))
    }

    // Each forward front field pairs a dedicated Flow class for reading with set for writing, so
    // each write is a single-key transaction.
    override fun isFlashCardFrontTermActive(): Flow<Boolean> = FlashCardFrontTermFlow(data, this)
    override suspend fun setFlashCardFrontTerm(shown: Boolean) = set(flashCardFrontTermKey, shown)
    override fun isFlashCardFrontPhraseActive(): Flow<Boolean> = FlashCardFrontPhraseFlow(data, this)
    override suspend fun setFlashCardFrontPhrase(shown: Boolean) = set(flashCardFrontPhraseKey, shown)
    override fun isFlashCardFrontTranslationActive(): Flow<Boolean> = FlashCardFrontTranslationFlow(data, this)
    override suspend fun setFlashCardFrontTranslation(shown: Boolean) = set(flashCardFrontTranslationKey, shown)
    override fun isFlashCardFrontStatusActive(): Flow<Boolean> = FlashCardFrontStatusFlow(data, this)
    override suspend fun setFlashCardFrontStatus(shown: Boolean) = set(flashCardFrontStatusKey, shown)
    override fun isFlashCardFrontTagsActive(): Flow<Boolean> = FlashCardFrontTagsFlow(data, this)
    override suspend fun setFlashCardFrontTags(shown: Boolean) = set(flashCardFrontTagsKey, shown)

    // The collector receives a FlowCollector<Any> and is typed on Preferences as its input;
    // collectedAny casts the resulting flow to Flow<Boolean>.
    override fun isFlashCardBackTermActive(): Flow<Boolean> =
        collectedAny { FlashCardBackTermCollector<Preferences>(it, this) }
    override suspend fun setFlashCardBackTerm(shown: Boolean) {
        dataStore.edit { SetIsFlashCardBackTermActive(this, shown)(it) }
    }

    override fun isFlashCardBackPhraseActive(): Flow<Boolean> =
        collectedAny { FlashCardBackPhraseCollector<Preferences>(it, this) }
    override suspend fun setFlashcardBackPhraseActive(active: Boolean) {
        dataStore.edit { SetIsFlashCardBackPhraseActive(this, active)(it) }
    }

    override fun isFlashCardBackTranslationActive(): Flow<Boolean> =
        collectedAny { FlashCardBackTranslationCollector<Preferences>(it, this) }
    override suspend fun setFlashCardBackTranslation(shown: Boolean) {
        dataStore.edit { SetIsFlashCardBackTranslationActive(this, shown)(it) }
    }

    override fun isFlashCardBackStatusActive(): Flow<Boolean> =
        collectedAny { FlashCardBackStatusCollector<Preferences>(it, this) }
    override suspend fun setFlashcardBackStatusActive(active: Boolean) {
        dataStore.edit { SetIsFlashCardBackStatusActive(this, active)(it) }
    }

    override fun isFlashCardBackTagsActive(): Flow<Boolean> =
        collectedAny { FlashCardBackTagsCollector<Preferences>(it, this) }
    override suspend fun setFlashcardBackTagsActive(active: Boolean) {
        dataStore.edit { SetIsFlashCardBackTagsActive(this, active)(it) }
    }

    override fun isFlashCardBackNoteActive(): Flow<Boolean> =
        collectedAny { FlashCardBackNoteCollector<Preferences>(it, this) }
    override suspend fun setFlashcardBackNoteActive(active: Boolean) {
        dataStore.edit { SetIsFlashCardBackNoteActive(this, active)(it) }
    }

    override fun isReverseFrontTermActive(): Flow<Boolean> = FlashCardReverseFrontTermFlow(data, this)
    override suspend fun setReverseFrontTermActive(active: Boolean) = set(flashCardReverseFrontTermKey, active)

    override fun isReverseFrontPhraseActive(): Flow<Boolean> = FlashCardReverseFrontPhraseFlow(data, this)
    override suspend fun setReverseFrontPhraseActive(active: Boolean) {
        dataStore.edit(SetIsFlashCardReverseFrontPhraseActive(this, active))
    }

    override fun isReverseFrontStatusActive(): Flow<Boolean> = FlashCardReverseFrontStatusFlow(data, this)
    override suspend fun setReverseFrontStatusActive(active: Boolean) {
        dataStore.edit(SetIsFlashCardReverseFrontStatusActive(this, active))
    }

    // These two reverse front readers use collected, whose output type is checked, rather than
    // collectedAny with its unchecked cast.
    override fun isReverseFrontTagsActive(): Flow<Boolean> =
        collected { FlashCardReverseFrontTagsCollector<Preferences>(it, this) }
    override suspend fun setReverseFrontTagsActive(active: Boolean) {
        dataStore.edit(SetIsFlashCardReverseFrontTagsActive(this, active))
    }

    override fun isReverseFrontTranslationActive(): Flow<Boolean> =
        collected { FlashCardReverseFrontTranslationCollector<Preferences>(it, this) }
    override suspend fun setReverseFrontTranslationActive(active: Boolean) {
        dataStore.edit(SetIsFlashCardReverseFrontTranslationActive(this, active))
    }

    override fun isReverseBackTermActive(): Flow<Boolean> =
        collected { FlashCardReverseBackTermCollector<Preferences>(it, this) }
    override suspend fun setFlashCardReverseBackTermActive(active: Boolean) =
        set(flashCardReverseBackTermKey, active)

    override fun isReverseBackTranslationActive(): Flow<Boolean> =
        collected { FlashCardReverseBackTranslationCollector<Preferences>(it, this) }
    override suspend fun setFlashCardReverseBackTranslationActive(active: Boolean) =
        set(flashCardReverseBackTranslationKey, active)

    // Phrase, status, tags and note each read through flag and write through set on the same key,
    // so each field shows until it is saved as false.
    override fun isReverseBackPhraseActive(): Flow<Boolean> = flag(flashCardReverseBackPhraseKey)
    override suspend fun setFlashCardReverseBackPhraseActive(active: Boolean) =
        set(flashCardReverseBackPhraseKey, active)
    override fun isReverseBackStatusActive(): Flow<Boolean> = flag(flashCardReverseBackStatusKey)
    override suspend fun setFlashCardReverseBackStatusActive(active: Boolean) =
        set(flashCardReverseBackStatusKey, active)
    override fun isReverseBackTagsActive(): Flow<Boolean> = flag(flashCardReverseBackTagsKey)
    override suspend fun setFlashCardReverseBackTagsActive(active: Boolean) =
        set(flashCardReverseBackTagsKey, active)
    override fun isReverseBackNoteActive(): Flow<Boolean> = flag(flashCardReverseBackNoteKey)
    override suspend fun setFlashCardReverseBackNoteActive(active: Boolean) =
        set(flashCardReverseBackNoteKey, active)

    override fun reviewSettingsFlow(): Flow<Map<String, Boolean>> = ReviewStoreSpecialFlow(data, this)
    override suspend fun saveReviewSettings(settings: Map<String, Boolean>) {
        dataStore.edit(SetShouldShuffleCards(this, settings))
    }

    // The autoplay and back status maps are read through collectedAny, and autoPlayEnabledFlow in
    // ReviewStore looks up Speaking in the autoplay result.
    override fun autoplayTtsSettings(): Flow<Map<String, Boolean>> =
        collectedAny { AutoplayTTSStatusesCollector<Preferences>(it, this) }
    override suspend fun saveAutoplayTtsSettings(settings: Map<String, Boolean>) {
        dataStore.edit { SetAutoplayTTSActive(this, settings)(it) }
    }

    override fun backStatusSettings(): Flow<Map<String, Boolean>> =
        collectedAny { BackStatusesCollector<Preferences>(it, this) }
    override suspend fun saveBackStatusSettings(settings: Map<String, Boolean>) {
        dataStore.edit { SetBackStatus(this, settings)(it) }
    }

    override fun transliterationScripts(): Flow<Map<String, String>> = TransliterationScriptsFlow(data, this)
    // The map is copied into a LinkedHashMap, so the edit step holds its own snapshot in the
    // caller's iteration order even if the caller later changes its map.
    override suspend fun saveTransliterationScripts(scripts: Map<String, String>) {
        dataStore.edit(SetTransliterationScripts(this, LinkedHashMap(scripts)))
    }

    // Removes every front and back field key of the forward card. For example, after
    // clearFlashcards(false), is_flash_card_active is stored as false and each removed field reads
    // whatever default its own reader gives.
    override suspend fun clearFlashcards(active: Boolean) = clear(
        ReviewSettingsKeys.Flashcards, isFlashCardActiveKey, active,
        flashCardFrontTermKey, flashCardFrontPhraseKey, flashCardFrontTranslationKey, flashCardFrontStatusKey, flashCardFrontTagsKey,
        isFlashCardBackTermActiveKey, isFlashCardBackPhraseActiveKey, isFlashCardBackTranslationActiveKey,
        isFlashCardBackStatusActiveKey, isFlashCardBackTagsActiveKey, isFlashCardBackNoteActiveKey,
    )
    // Passes the eleven reverse card field keys, five front and six back; afterwards the reverse
    // back phrase, status, tags and note read true through flag.
    override suspend fun clearReverseFlashcards(active: Boolean) = clear(
        ReviewSettingsKeys.ReverseFlashcards, flashCardReverseActiveKey, active,
        flashCardReverseFrontTermKey, flashCardReverseFrontPhraseKey, flashCardReverseFrontTranslationKey,
        flashCardReverseFrontStatusKey, flashCardReverseFrontTagsKey, flashCardReverseBackTermKey, flashCardReverseBackPhraseKey,
        flashCardReverseBackTranslationKey, flashCardReverseBackStatusKey, flashCardReverseBackTagsKey, flashCardReverseBackNoteKey,
    )
    // These modes have no field keys of their own, so a clear only writes the active flag and
    // trims the four JSON maps.
    override suspend fun clearCloze(active: Boolean) = clear(ReviewSettingsKeys.Cloze, isClozeActiveKey, active)
    override suspend fun clearMultipleChoice(active: Boolean) = clear(ReviewSettingsKeys.MultipleChoice, multiChoiceKey, active)
    override suspend fun clearDictation(active: Boolean) = clear(ReviewSettingsKeys.Dictation, isDictationActiveKey, active)
    override suspend fun clearUnscramble(active: Boolean) = clear(ReviewSettingsKeys.Unscramble, unscrambleKey, active)
    override suspend fun clearSpeaking(active: Boolean) = clear(ReviewSettingsKeys.Speaking, speakingKey, active)
    override suspend fun clearMatching(active: Boolean) = clear(ReviewSettingsKeys.Matching, matchingKey, active)

    /**
     * Sets the mode's [activeKey] and forgets its other [keys] and its entries in the per-mode maps
     * (those named after the mode, such as Cloze and ClozeBackTransliteration).
     */
    private suspend fun clear(mode: ReviewSettingsKeys, activeKey: Preferences.Key<Boolean>, active: Boolean, vararg keys: Preferences.Key<Boolean>) {
        // One generic Map<String, Any> adapter serves all four keys, since only keys are filtered.
        // Boolean values decode as Boolean and String values as String, so re-encoding writes them
        // back unchanged.
        val adapter = moshi.adapter<Map<String, Any>>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))
        // In one transaction, readers see the flag, the removals and the trimmed maps together in
        // a single snapshot, and an exception in the block leaves the stored data as it was.
        dataStore.edit { preferences ->
            preferences[activeKey] = active
            // Removing a key instead of writing a value lets each reader supply its own default.
            keys.forEach { preferences.remove(it) }
            listOf(cardShuffleKey, autoplayTTSStatusesKey, backStatusesKey, transliterationScriptsKey).forEach { key ->
                val kept = preferences[key]?.let { adapter.fromJson(it) } ?: return@forEach
                // This is a prefix test. For mode Cloze it drops the keys Cloze and
                // ClozeBackTransliteration; for Flashcards it keeps ReverseFlashcards, which does
                // not start with Flashcards.
                preferences[key] = adapter.toJson(kept.filterKeys { !it.startsWith(mode.name) })
            }
        }
    }
}
