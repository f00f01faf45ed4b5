/*
 * A callable that, when invoked, emits its stored navigation target onto the fragment view model's
 * lesson navigation events without suspending.
 */
package com.torritra.feature.collections

class NavigateToLessonCallable(private val fragment: CollectionFragment, private val lessonNavigation: NavigationLesson) : Function0<Unit> {

    override fun invoke() {
        fragment.viewModel.lessonNavigationEvents.tryEmit(lessonNavigation)
    }
}
