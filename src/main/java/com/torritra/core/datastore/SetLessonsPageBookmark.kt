/*
 * Writes the bookmark map as one JSON string under lessonsPageBookmarkKey, using the same Int to
 * LessonBookmark type that LessonsPageBookmarkMapper reads, so each call replaces the whole stored
 * map.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.torritra.core.model.lesson.LessonBookmark
import com.squareup.moshi.Types

internal fun MutablePreferences.setLessonsPageBookmark(
    utilStore: UtilStoreImpl,
    bookmarks: Map<Int, LessonBookmark?>
) {
    val jsonString = utilStore.moshi.adapter<Map<Int, LessonBookmark?>>(
        Types.newParameterizedType(
            Map::class.java,
            Integer::class.java,
            LessonBookmark::class.java
        )
    ).toJson(bookmarks)
    this[utilStore.lessonsPageBookmarkKey] = jsonString
}
