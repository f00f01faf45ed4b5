/*
 * Reloads the library whenever the blacklisted courses, blacklisted sources or downloading courses
 * flow emits.
 */
package com.torritra.feature.library

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

class CombinedFlagsObserver(private val model: LibraryViewModel) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // combine fires only after all three flows have emitted once, and then on every later
        // emission; the Triple is ignored, and collect suspends until the flows end.
        combine(
            model.blacklistedCourses,
            model.blacklistedSources,
            model.downloadingCourses
        ) { flow1, flow2, flow3 ->
            Triple(flow1, flow2, flow3)
        }.collect {
            model.reload()
        }
    }
}
