/*
 * Merges six flows into the ordered item list for the collection adapter, rebuilding and emitting
 * a fresh list whenever any of them emits. Values are read by position, so callers must pass the
 * banner, loading, header, info, lessons and filter flows in exactly that order.
 */
package com.torritra.feature.collections

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combineTransform

@Suppress("UNCHECKED_CAST")
fun combineContentList(
    vararg flows: Flow<*>,
): Flow<List<CollectionAdapter.Item>> = combineTransform(*flows) { args ->
    val items = mutableListOf<CollectionAdapter.Item>().apply {
        val banner = args[0] as CollectionAdapter.Item.LoadingItem?
        val lessonLoading = args[1] as List<CollectionAdapter.Item.Loading>
        val header = args[2] as CollectionAdapter.Item.HeaderItem?
        val info = args[3] as CollectionAdapter.Item.InfoItem?
        val lessons = args[4] as List<CollectionAdapter.Item.LessonItem>
        val listFooter = args[5] as CollectionAdapter.Item.FilterItem?
        banner?.let { add(it) }
        header?.let { add(it) }
        info?.let { add(it) }
        // Loading placeholders are only shown while there are no lessons yet
        if (lessons.isNotEmpty()) {
            // The filter row appears only together with lessons, directly above them.
            listFooter?.let { add(it) }
            addAll(lessons)
        } else if (lessonLoading.isNotEmpty()) {
            addAll(lessonLoading)
        }
    }
    emit(items)
}
