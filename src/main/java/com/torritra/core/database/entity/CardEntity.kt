package com.torritra.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A saved card (a term with its language). normalizedText matches WordEntity.normalizedTerm of
 * the word the card is for.
 */
@Entity(tableName = "cards")
data class CardEntity(
    @PrimaryKey val term: String,
    val id: Int = 0,
    val normalizedText: String = "",
    val tokens: List<String> = emptyList(),
    val status: Int = 0,
    /** The day the card is next due for review, as an ISO date; null when it isn't in review. */
    val dueDate: String? = null,
)
