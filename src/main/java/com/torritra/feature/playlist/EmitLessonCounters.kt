package com.torritra.feature.playlist

import dto.LessonDto
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the given array as is.
 */
internal suspend fun FlowCollector<Array<List<LessonDto>?>>.emitLessonCounters(
    lists: Array<List<LessonDto>?>,
) = emit(lists)
