/*
 * Lesson bookmark data decoded by Moshi: a word index, a client and two timestamps, all nullable.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultLessonBookmark(
    val wordIndex: Int?,
    val client: String?,
    val timestamp: String?,
    val languageTimestamp: String?
)
