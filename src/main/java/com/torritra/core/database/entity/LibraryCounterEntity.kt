/*
 * Describes one row of the library_counters table, keyed jointly by id and type, so one id can
 * appear once per type. Every other column has a default, which the JSON adapter falls back on for
 * absent fields.
 */
package com.torritra.core.database.entity

import androidx.room.Entity
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Entity(tableName = "library_counters", primaryKeys = ["id", "type"])
data class LibraryCounterEntity(
    val id: Int,
    val type: String,
    val roseGiven: Boolean = false,
    val progress: Float? = 0F,
    val listenTimes: Double? = 0.0,
    val readTimes: Double? = 0.0,
    val isTaken: Boolean = false,
    val difficulty: Float = 0F,
    val rosesCount: Int = 0,
    val newWordsCount: Int = 0,
    val knownWordsCount: Int = 0,
    val cardsCount: Int = 0,
    val lessonsCount: Int = 0,
    val isCompletelyTaken: Boolean = false,
    val totalWordsCount: Int = 0,
    val uniqueWordsCount: Int = 0,
)
