/*
 * Wraps the whole course item in an info row and emits it.
 */
package com.torritra.feature.collections

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<CollectionAdapter.Item>.emitCourseInfoItem(
    item: CollectionAdapter.CourseItem
) {
    emit(CollectionAdapter.Item.InfoItem(item))
}
