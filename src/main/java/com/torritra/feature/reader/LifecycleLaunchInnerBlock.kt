/*
 * Asks the view model to check for a lesson update, then starts lesson observation.
 */
package com.torritra.feature.reader

internal suspend fun runViewLifecycleWork(fragment: ReaderFragment) {
    fragment.viewModel.checkLessonUpdate()
    fragment.viewModel.lessonObserver.observe()
}
