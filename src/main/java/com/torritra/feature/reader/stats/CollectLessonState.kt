/*
 * Turns the view model's lesson state into the lesson's language and runs the stats collector for
 * each language value.
 */
package com.torritra.feature.reader.stats

import com.torritra.feature.reader.LessonReferenceFlow as FlowTransform
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map

internal suspend fun CoroutineScope.collectLessonState(viewModel: LessonCompleteViewModel) {
    val clickReadyStatsFlow = viewModel.lessonState
    val params2 = FlowTransform(clickReadyStatsFlow, 1).map { clickReadyCard ->
        clickReadyCard.lessonReference
    }
    val clickRequestFlow = FlowTransform(params2, 1).map { params ->
        params.language
    }
    // collectLatest cancels a still-running collector call whenever a newer language arrives.
    clickRequestFlow.collectLatest { lessonCompleteStatsCollector(it, viewModel) }
}
