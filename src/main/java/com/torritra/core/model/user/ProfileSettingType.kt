/*
 * Holds the settings of one review mode as mutable nullable fields, which the Moshi adapter
 * generated for the class reads and writes. A ProfileSetting holds one instance per review mode.
 * Callers create an instance, set only the fields to change and leave the rest null.
 */
package com.torritra.core.model.user

import com.squareup.moshi.JsonClass

/**
 * The settings of one review mode; every field is nullable so that an update carries only what
 * changes.
 */
@JsonClass(generateAdapter = true)
class ProfileSettingType {
    /**
     * Null means unchanged. True or false turns that activity on or off for this mode.
     */
    var flashcardActive: Boolean? = null
    var clozeActive: Boolean? = null
    var dictationActive: Boolean? = null
    /**
     * These are rows on the card's back: note, phrase, status bar and tags. The front and the back
     * each have their own toggle for a row.
     */
    var flashcardBackNoteActive: Boolean? = null
    var flashcardBackPhraseActive: Boolean? = null
    var flashcardBackStatusBarActive: Boolean? = null
    var flashcardBackTagsActive: Boolean? = null
    // The other sides' rows, activities and choices of the review settings
    var flashcardFrontTermActive: Boolean? = null
    var flashcardFrontPhraseActive: Boolean? = null
    var flashcardFrontTranslationActive: Boolean? = null
    var flashcardFrontStatusBarActive: Boolean? = null
    var flashcardFrontTagsActive: Boolean? = null
    var flashcardBackTermActive: Boolean? = null
    var flashcardBackTranslationActive: Boolean? = null
    var multipleChoiceActive: Boolean? = null
    var matchingActive: Boolean? = null
    var unscrambleActive: Boolean? = null
    var speakingActive: Boolean? = null
    /**
     * These are the mode's order and audio choices, set like the toggles above.
     */
    var shuffleCards: Boolean? = null
    var autoplayTts: Boolean? = null
    /**
     * Each language has one transliteration for the card's front and one for its back, kept as a
     * string. Null keeps the stored choice.
     */
    var armenianFrontTransliteration: String? = null
    var armenianBackTransliteration: String? = null
    var bulgarianFrontTransliteration: String? = null
    var bulgarianBackTransliteration: String? = null
    var chineseFrontTransliteration: String? = null
    var chineseBackTransliteration: String? = null
    var chineseTraditionalFrontTransliteration: String? = null
    var chineseTraditionalBackTransliteration: String? = null
    var greekFrontTransliteration: String? = null
    var greekBackTransliteration: String? = null
    var japaneseFrontTransliteration: String? = null
    var japaneseBackTransliteration: String? = null
    var koreanFrontTransliteration: String? = null
    var koreanBackTransliteration: String? = null
    var russianFrontTransliteration: String? = null
    var russianBackTransliteration: String? = null
    var serbianFrontTransliteration: String? = null
    var serbianBackTransliteration: String? = null
    var ukrainianFrontTransliteration: String? = null
    var ukrainianBackTransliteration: String? = null
    var cantoneseFrontTransliteration: String? = null
    var cantoneseBackTransliteration: String? = null
}
