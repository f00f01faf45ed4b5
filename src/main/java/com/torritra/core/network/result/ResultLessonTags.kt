/*
 * Holds the title of one lesson tag, which may be null.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultLessonTags(
    val title: String?
)
