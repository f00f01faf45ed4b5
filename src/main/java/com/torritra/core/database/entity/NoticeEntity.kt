/*
 * Stores one notice per id in the notice table; every field is required, and the table carries a
 * composite index over id and isShown.
 */
package com.torritra.core.database.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.squareup.moshi.JsonClass

@Entity(
    tableName = "notice",
    indices = [Index(value = ["id", "isShown"])],
)
@JsonClass(generateAdapter = true)
data class NoticeEntity(
    @PrimaryKey val id: Int,
    val language: String,
    val title: String,
    val startDate: String,
    val endDate: String,
    val noticeType: String,
    val isShown: Boolean,
)
