/*
 * For each value emitted by openLessonEvents, closes the reader and then navigates to that lesson
 * within the course from the fragment's arguments.
 */
package com.torritra.feature.reader

import com.torritra.core.common.util.ListConverter
import directions.ReaderDirections
import com.torritra.core.ui.ViewUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal class PositionCollector(
    private val fragment: ReaderFragment
) {
    suspend fun CoroutineScope.invoke() {
        fragment.viewModel.openLessonEvents.collectLatest {
            fragment.closeReader()

            // Only the emitted value and courseId vary between calls; the other three arguments
            // are constants.
            val directions =
                ReaderDirections.toLesson(
                    it,
                    fragment.argsLazy.value.courseId,
                    0,
                    null, 60
                )
            // Navigation goes through navigateSafely rather than the controller directly.
            ViewUtils.navigateSafely(ListConverter.findNavController(fragment), directions, null)
        }
    }
}
