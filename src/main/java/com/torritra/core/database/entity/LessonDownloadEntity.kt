package com.torritra.core.database.entity

import androidx.room.Entity

/** How far a lesson's audio is downloaded to the device, in percent, and whether it is all there. */
@Entity(tableName = "lesson_downloads", primaryKeys = ["language", "lessonId"])
data class LessonDownloadEntity(
    val language: String,
    val lessonId: Int,
    val isDownloaded: Boolean,
    val progress: Int,
)
