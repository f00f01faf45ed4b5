/*
 * Collects the view model's lesson-complete alert flow and passes each pair to a
 * LessonInfoPairCollector; collectLatest cancels any unfinished collector call when a newer pair
 * arrives.
 */
package com.torritra.feature.lessoninfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal class LessonInfoViewModelCollector(
    private val fragment: LessonInfoFragment
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val model = fragment.viewModel
        val collector = LessonInfoPairCollector(fragment)
        model.showLessonCompleteAlertF.collectLatest(collector)
    }
}
