/*
 * Stores notifications in the notification table; pk auto-generates, so its default of zero lets
 * Room assign it on insert, every other column is nullable, and isNew has a named index.
 */
package com.torritra.core.database.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.squareup.moshi.JsonClass

@Entity(
    tableName = "notification",
    indices = [Index(value = ["isNew"], name = "notification_is_new")],
)
@JsonClass(generateAdapter = true)
data class NotificationEntity(
    @PrimaryKey(autoGenerate = true) val pk: Int = 0,
    val url: String?,
    val language: String?,
    val notificationLanguage: String?,
    val type: String?,
    val title: String?,
    val message: String?,
    val image: String?,
    val isNew: Boolean?,
    val timestamp: String?,
)
