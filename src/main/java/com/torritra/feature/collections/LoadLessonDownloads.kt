/*
 * Streams download state for all of the collection's items and hands each combined snapshot to
 * lessonDownloadsCollector.
 */
package com.torritra.feature.collections

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

internal suspend fun CollectionViewModel.loadLessonDownloads() {
    val ids = _items.value.map { it.id }
    // Ids are queried in groups of at most 100, so 250 ids give three flows of 100, 100 and 50.
    ids.chunked(100)
        .map { chunk ->
            val languageCode = languageProvider.languageCode()
            lessonDataSource.lessonDownloads(chunk)
        }
        .let { flows -> combine(flows) { it.toList() } }
        .collectLatest(this::lessonDownloadsCollector)
}
