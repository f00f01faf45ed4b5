package com.torritra.core.model.token

/** A word of a lesson as the lists after a lesson show it: its status (WordStatus.value), its id and meanings. */
data class WordItem(
    override val term: String,
    override val status: String,
    val wordId: Int = 0,
    override val meanings: List<TokenMeaning> = emptyList(),
    val hint: String = "",
) : VocabularyEntry {
    override val variant get() = "word"
    val text: String get() = term
    val tokenId: Int get() = wordId
    val word: String get() = term
}
