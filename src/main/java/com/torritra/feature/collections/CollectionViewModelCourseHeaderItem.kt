/*
 * Emits a header row built from the course item's courseTitle and author fields.
 */
package com.torritra.feature.collections

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<CollectionAdapter.Item>.emitCourseHeaderItem(
    item: CollectionAdapter.CourseItem
) {
    emit(CollectionAdapter.Item.HeaderItem(item.courseTitle, item.author))
}
