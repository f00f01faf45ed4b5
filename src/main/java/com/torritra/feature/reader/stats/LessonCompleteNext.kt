/*
 * Emits the first lesson card, or null for a null or empty list.
 */
package com.torritra.feature.reader.stats

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<LessonCard?>.lessonCompleteNext(cards: List<LessonCard>?) {
    emit(cards?.firstOrNull())
}
