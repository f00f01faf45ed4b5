/*
 * JSON-mapped record holding one optional title, null when absent.
 */
package com.torritra.core.model.library

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CollectionsFilterLessonTag(
    val title: String? = null
)
