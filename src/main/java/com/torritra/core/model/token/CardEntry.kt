package com.torritra.core.model.token

import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.status.WordStatus

/** A card of the user's among a lesson's words: its term, its card status (CardStatus.value) and meanings. */
data class CardEntry(
    override val term: String,
    val cardStatus: Int = CardStatus.New.value,
    override val meanings: List<TokenMeaning> = emptyList(),
) : VocabularyEntry {
    val text: String get() = term
    override val status: String
        get() = when (cardStatus) {
            CardStatus.Known.value -> WordStatus.Known.value
            CardStatus.Ignored.value -> WordStatus.Ignored.value
            else -> WordStatus.Card.value
        }
    override val variant get() = "card"
}
