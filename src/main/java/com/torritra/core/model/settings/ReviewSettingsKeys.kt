/*
 * Enumerates seventeen setting keys without attached values: eight review kinds, eight front or
 * back transliteration keys, and None.
 */
package com.torritra.core.model.settings

enum class ReviewSettingsKeys {
    Flashcards,
    ReverseFlashcards,
    Cloze,
    MultipleChoice,
    Dictation,
    Matching,
    Unscramble,
    Speaking,
    FlashcardsFrontTransliteration,
    FlashcardsBackTransliteration,
    ReverseFlashcardsFrontTransliteration,
    ReverseFlashcardsBackTransliteration,
    MultipleChoiceFrontTransliteration,
    MultipleChoiceBackTransliteration,
    ClozeBackTransliteration,
    DictationChoiceBackTransliteration,
    None,
}
