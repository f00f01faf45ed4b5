/*
 * Declares the review settings as pairs: a cold Flow that reports the stored value, and a suspend
 * setter that writes it. The settings cover the session size, which activities run, what each side
 * of the forward and reverse flashcards shows, and four per-mode maps. Two default methods derive
 * values from these pairs. activityValues combines five of the activity flags into one map keyed
 * by activity name, and autoPlayEnabledFlow reads the Speaking entry of the autoplay map. The
 * clear methods reset one activity at a time.
 */
package com.torritra.core.datastore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

/**
 * The review session's settings on this device: cards per session, which activities run, what
 * each side of a flashcard shows, and per review mode (keyed by ReviewSettingsKeys names) the
 * shuffle, autoplay, back status and transliteration choices.
 */
interface ReviewStore {
    /**
     * A collector gets the stored number first and gets it again after each later write through
     * the setter.
     */
    fun cardsPerSession(): Flow<Int>
    suspend fun setCardsPerSession(cardsPerSession: Int)

    /**
     * activityValues combines only Flashcards, ReverseFlashcards, Matching, Unscramble and
     * Speaking, so Cloze, Dictation and MultiChoice reach callers only through their own flows.
     */
    fun isFlashCardActive(): Flow<Boolean>
    suspend fun setFlashcardActive(active: Boolean)
    fun isFlashCardReverseActive(): Flow<Boolean>
    suspend fun setFlashCardReverseActive(active: Boolean)
    fun isClozeActive(): Flow<Boolean>
    suspend fun setClozeActive(active: Boolean)
    fun isDictationActive(): Flow<Boolean>
    suspend fun setDictationActive(active: Boolean)
    fun isMultiChoiceActive(): Flow<Boolean>
    suspend fun setMultipleChoiceActive(active: Boolean)
    fun isMatchingActive(): Flow<Boolean>
    suspend fun setMatchingActive(active: Boolean)
    fun isSpeakingActive(): Flow<Boolean>
    suspend fun setSpeakingActive(active: Boolean)
    fun isUnscrambleActive(): Flow<Boolean>
    suspend fun setUnscrambleActive(active: Boolean)

    fun isFlashCardFrontTermActive(): Flow<Boolean>
    suspend fun setFlashCardFrontTerm(shown: Boolean)
    fun isFlashCardFrontPhraseActive(): Flow<Boolean>
    suspend fun setFlashCardFrontPhrase(shown: Boolean)
    fun isFlashCardFrontTranslationActive(): Flow<Boolean>
    suspend fun setFlashCardFrontTranslation(shown: Boolean)
    fun isFlashCardFrontStatusActive(): Flow<Boolean>
    suspend fun setFlashCardFrontStatus(shown: Boolean)
    fun isFlashCardFrontTagsActive(): Flow<Boolean>
    suspend fun setFlashCardFrontTags(shown: Boolean)

    /**
     * The setter names mix setFlashCardBack... and setFlashcardBack...Active, so pair each setter
     * with its reader by field name, not by prefix.
     */
    fun isFlashCardBackTermActive(): Flow<Boolean>
    suspend fun setFlashCardBackTerm(shown: Boolean)
    fun isFlashCardBackPhraseActive(): Flow<Boolean>
    suspend fun setFlashcardBackPhraseActive(active: Boolean)
    fun isFlashCardBackTranslationActive(): Flow<Boolean>
    suspend fun setFlashCardBackTranslation(shown: Boolean)
    fun isFlashCardBackStatusActive(): Flow<Boolean>
    suspend fun setFlashcardBackStatusActive(active: Boolean)
    fun isFlashCardBackTagsActive(): Flow<Boolean>
    suspend fun setFlashcardBackTagsActive(active: Boolean)
    fun isFlashCardBackNoteActive(): Flow<Boolean>
    suspend fun setFlashcardBackNoteActive(active: Boolean)

    fun isReverseFrontTermActive(): Flow<Boolean>
    suspend fun setReverseFrontTermActive(active: Boolean)
    fun isReverseFrontPhraseActive(): Flow<Boolean>
    suspend fun setReverseFrontPhraseActive(active: Boolean)
    fun isReverseFrontTranslationActive(): Flow<Boolean>
    suspend fun setReverseFrontTranslationActive(active: Boolean)
    fun isReverseFrontStatusActive(): Flow<Boolean>
    suspend fun setReverseFrontStatusActive(active: Boolean)
    fun isReverseFrontTagsActive(): Flow<Boolean>
    suspend fun setReverseFrontTagsActive(active: Boolean)

    /**
     * Readers here are named isReverseBack... and setters setFlashCardReverseBack...; pair them by
     * field name.
     */
    fun isReverseBackTermActive(): Flow<Boolean>
    suspend fun setFlashCardReverseBackTermActive(active: Boolean)
    fun isReverseBackPhraseActive(): Flow<Boolean>
    suspend fun setFlashCardReverseBackPhraseActive(active: Boolean)
    fun isReverseBackTranslationActive(): Flow<Boolean>
    suspend fun setFlashCardReverseBackTranslationActive(active: Boolean)
    fun isReverseBackStatusActive(): Flow<Boolean>
    suspend fun setFlashCardReverseBackStatusActive(active: Boolean)
    fun isReverseBackTagsActive(): Flow<Boolean>
    suspend fun setFlashCardReverseBackTagsActive(active: Boolean)
    fun isReverseBackNoteActive(): Flow<Boolean>
    suspend fun setFlashCardReverseBackNoteActive(active: Boolean)

    /** Shuffle on or off per review mode. */
    fun reviewSettingsFlow(): Flow<Map<String, Boolean>>
    /**
     * The four maps are keyed by review mode names, and clearing a mode drops every entry whose
     * key starts with that mode's name.
     */
    suspend fun saveReviewSettings(settings: Map<String, Boolean>)
    /**
     * autoPlayEnabledFlow looks up the Speaking entry of this map.
     */
    fun autoplayTtsSettings(): Flow<Map<String, Boolean>>
    suspend fun saveAutoplayTtsSettings(settings: Map<String, Boolean>)
    fun backStatusSettings(): Flow<Map<String, Boolean>>
    suspend fun saveBackStatusSettings(settings: Map<String, Boolean>)
    /**
     * The values are strings, not flags, and ReviewStoreImpl emits an empty map until something is
     * saved.
     */
    fun transliterationScripts(): Flow<Map<String, String>>
    suspend fun saveTransliterationScripts(scripts: Map<String, String>)

    /** Which activities run, by their settings' names (ReviewSettingsKeys). */
    fun activityValues(): Flow<Map<String, Boolean>> = combine(
        isFlashCardActive(), isFlashCardReverseActive(), isMatchingActive(), isUnscrambleActive(), isSpeakingActive(),
    ) { values -> listOf("Flashcards", "ReverseFlashcards", "Matching", "Unscramble", "Speaking").zip(values.toList()).toMap() }

    /** Whether the speaking activity says its sentence by itself (the lesson's audio where it has some); on unless turned off. */
    fun autoPlayEnabledFlow(): Flow<Boolean> = autoplayTtsSettings().map { it["Speaking"] ?: true }

    /** An activity's settings back to their defaults, with the activity on or off ([active]). */
    suspend fun clearFlashcards(active: Boolean)
    /**
     * Each clear stores the activity flag from active rather than removing it, while the other
     * settings fall back to whatever their readers use when unset.
     */
    suspend fun clearReverseFlashcards(active: Boolean)
    suspend fun clearCloze(active: Boolean)
    suspend fun clearMultipleChoice(active: Boolean)
    suspend fun clearDictation(active: Boolean)
    suspend fun clearUnscramble(active: Boolean)
    suspend fun clearSpeaking(active: Boolean)
    suspend fun clearMatching(active: Boolean)
}
