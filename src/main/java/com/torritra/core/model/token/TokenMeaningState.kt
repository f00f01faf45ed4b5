package com.torritra.core.model.token

import com.torritra.core.token.TokenFragmentData

/**
 * What the word popup knows of its word: a card ([TagsResult]), a word of a lesson that has no
 * card ([GrammarTagsResult]) or a new word or phrase ([NewWordOrPhraseState]). The [term] is the
 * word as the popup shows it; [meanings] are the word's own (a card's hints), [level] its step.
 */
sealed class TokenMeaningState {
    abstract val term: String
    open val reading: String? = null
    open val meanings: List<TokenMeaning> get() = emptyList()
    open val hints: List<TokenMeaning> get() = emptyList()
    open val level: Int get() = 0

    val text: String get() = term
    val word: String get() = term

    fun term(): String = term
    fun meanings(): List<TokenMeaning> = meanings

    /** The card's tags. */
    open fun tags(): List<String> = emptyList()

    /** Tags that the word suggests beside its own. */
    open fun extraTags(): List<String> = emptyList()

    /** The meanings that the popup lists for the word. */
    open fun displayMeanings(): List<TokenMeaning> = meanings
}

/** The user's card of [term]: its hints, status, notes and tags. */
data class TagsResult(
    val id: Int,
    override val term: String,
    override val hints: List<TokenMeaning>,
    val status: Int,
    val extendedStatus: Int?,
    val notes: String?,
    val tags: List<String>,
) : TokenMeaningState() {
    override val meanings: List<TokenMeaning> get() = hints
    override val level: Int get() = status
    val isPhrase: Boolean get() = term.contains(' ')

    override fun tags(): List<String> = tags
}

/** A word of a lesson with no card: the meanings that users gave it, and its grammar [tag]. */
data class GrammarTagsResult(
    override val term: String,
    override val meanings: List<TokenMeaning>,
    val tag: String = "",
) : TokenMeaningState()

/** A word or phrase that is new to the user, as the popup data gives it. */
data class NewWordOrPhraseState(
    val normalizedWord: String,
    val meaningData: TokenFragmentData?,
    val status: String,
    val phraseWords: List<String>,
) : TokenMeaningState() {
    override val term: String get() = normalizedWord
}

typealias UiToken = TokenMeaningState
typealias MeaningsResult = PopularMeanings
