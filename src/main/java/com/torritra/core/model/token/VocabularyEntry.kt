package com.torritra.core.model.token

/** An entry of a lesson's vocabulary: a card of the user's or a word of the lesson, with its status (WordStatus.value). */
interface VocabularyEntry {
    val term: String
    val status: String
    val meanings: List<TokenMeaning>
    /** The kind of entry (card or word): with [pk], it keys the entry in a list, where a card and a word may share a term. */
    val variant: String
    val pk: String get() = term

    /** The entry's place in a sorted list: its term. */
    fun key(): String = term
}
