/*
 * Room row in the streaks table, keyed by language. Every other column is nullable and has no
 * default value.
 */
package com.torritra.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Entity(tableName = "streaks")
data class StreakEntity(
    @PrimaryKey val language: String,
    val streakDays: Int?,
    val coins: Double?,
    val latestStreakDays: Int?,
    val isStreakBroken: Boolean?,
)
