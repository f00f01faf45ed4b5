/*
 * Decodes the JSON string under lessonsPageBookmarkKey into Int keys mapped to LessonBookmark, the
 * same type setLessonsPageBookmark writes, and sends the map downstream for every Preferences
 * value.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.torritra.core.model.lesson.LessonBookmark
import com.squareup.moshi.Types
import kotlinx.coroutines.flow.FlowCollector

internal class LessonsPageBookmarkMapper(
    private val downstream: FlowCollector<Map<Int, LessonBookmark?>>,
    private val utilStore: UtilStoreImpl
): FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // JSON object names are strings, so Moshi turns a name such as "5" into the Int key 5.
        val json = utilStore.moshi.adapter<Map<Int, LessonBookmark?>>(
            Types.newParameterizedType(
                Map::class.java,
                Integer::class.java,
                LessonBookmark::class.java
            )
        ).fromJson(value[utilStore.lessonsPageBookmarkKey] ?: "{}")
        downstream.emit(json ?: emptyMap())
    }
}
