/*
 * Records a reading position: content id, optional word index, client and two timestamps.
 */
package com.torritra.core.model.lesson

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LessonBookmark(
    val contentId: Int = 0,
    val wordIndex: Int? = null,
    val client: String? = null,
    val timestamp: String? = null,
    val languageTimestamp: String? = null,
)
