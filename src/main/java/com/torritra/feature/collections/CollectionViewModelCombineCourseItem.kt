/*
 * Builds one course card from seven flows and emits a new card each time any of them emits;
 * arguments are cast by position, so the flows must come in constructor order.
 */
package com.torritra.feature.collections

import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.LibraryItemCounter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

fun combineCourseItem(
    vararg flows: Flow<*>,
): Flow<CollectionAdapter.CourseItem> = combine(*flows) { args ->
    CollectionAdapter.CourseItem(
        previewCard = args[0] as LibraryItem,
        counts = args[1] as LibraryItemCounter,
        downloading = args[2] as Boolean,
        isDownloaded = args[3] as Boolean,
        selected = args[4] as Boolean,
        invertedColors = args[5] as Boolean,
        odd = args[6] as Boolean
    )
}
