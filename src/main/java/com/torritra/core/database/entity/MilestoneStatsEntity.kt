/*
 * Holds per-language milestone counts keyed by language, each defaulting to zero, and
 * JSON-serializable through Moshi.
 */
package com.torritra.core.database.entity

import androidx.room.PrimaryKey
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MilestoneStatsEntity(
    @PrimaryKey val language: String,
    val knownWords: Int = 0,
    val lingqs: Int = 0,
    val dailyScore: Int = 0,
)
