package com.torritra.core.model.vocabulary

/**
 * A card as the vocabulary list shows it: the term in its language, its meanings ([terms], or
 * [displayTerms] when given), its status and extended status values, and when it is due for
 * review (an ISO date, null when it isn't due).
 */
data class VocabularyCard(
    val id: Int,
    val language: String,
    val term: String,
    val terms: List<String>,
    val displayTerms: List<String> = emptyList(),
    val status: Int,
    val extendedStatus: Int?,
    val srsDue: String?,
) {
    val pk: Int get() = id
}
