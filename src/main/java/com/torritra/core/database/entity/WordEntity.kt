package com.torritra.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A word of a lesson with its status (WordStatus.value). */
@Entity(tableName = "words")
data class WordEntity(
    @PrimaryKey val id: Int,
    val term: String = "",
    val normalizedTerm: String = "",
    val status: String = "",
)
