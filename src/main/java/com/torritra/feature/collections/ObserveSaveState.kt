/*
 * Reacts to save-state events while the view exists. Action opens the playlist screen as a simple
 * receiver, and Refresh reloads save state. CourseMenu opens a course menu sheet anchored to
 * topShadow, passing the event's permission flags. The chosen menu item then drives navigation or
 * a view-model call. AddToPlaylist does not navigate itself; it sends a CollectionEvent.Action
 * through sendEvent, built from the currently selected course.
 */
package com.torritra.feature.collections

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.torritra.core.ui.ConfirmDialog
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.core.navigation.Destination.CreatePlaylistAction
import com.torritra.core.navigation.Destination.PlaylistAction

/**
 * Collects save-related events for the view's lifetime; collectLatest cancels handling of the
 * previous event when a new one arrives, so a handler must not rely on finishing after another
 * emission.
 */
fun CollectionFragment.observeSaveState(view: View) {
    with(viewModel) {
        viewLifecycleOwner.lifecycleScope.launch {
            saveState.collectLatest {
                when (it) {
                    is CollectionEvent.Action -> {
                        // simpleReceiver is true here, which sets this path apart from the Open
                        // event in observeEvents.
                        navGraphController.navigate(
                            PlaylistAction(
                                it.id,
                                it.title,
                                simpleReceiver = true
                            )
                        )
                    }

                    is CollectionEvent.Refresh -> {
                        // Called with no arguments, unlike the lesson-level updateSave(id, saved)
                        // call in observeEvents.
                        updateSave()
                    }

                    is CollectionEvent.CourseMenu -> {
                        // The anchor is looked up in the view passed to observeSaveState, so that
                        // view must contain R.id.topShadow.
                        CourseMenuSheet(
                            canSave = it.canSave,
                            canPlay = it.canPlay,
                            canReport = it.canReport,
                            canBlacklist = it.canBlacklist,
                            anchor = view.findViewById(R.id.topShadow)
                        ) { lessonMenu ->
                            lifecycleScope.launch { when (lessonMenu) {
                                // The selection handler runs in a new coroutine on the fragment's
                                // lifecycleScope. A later saveState emission that restarts
                                // collectLatest therefore does not cancel it. When the event has
                                // no title, the playlist is named "Course Playlist".
                                CourseOverviewMenuItem.PlayCourseAudio -> {
                                    navGraphController.navigate(
                                        CreatePlaylistAction(
                                            it.title ?: "Course Playlist",
                                            it.courseId,
                                            it.imageUrl
                                        )
                                    )
                                }

                                CourseOverviewMenuItem.AddToPlaylist -> {
                                    // Nothing is sent when no item is selected. A course without a
                                    // url sends an empty string.
                                    selectedItem.value?.let { course ->
                                        sendEvent(CollectionEvent.Action(course.url ?: "", course.id, playlistFlag()))
                                    }
                                }

                                CourseOverviewMenuItem.Like -> {
                                    toggleLike()
                                }

                                // true marks every lesson as saved; RemoveAllLessons below makes
                                // the same call with false.
                                CourseOverviewMenuItem.SaveAllLessons -> {
                                    updateAllLessonsSave(true)
                                }

                                CourseOverviewMenuItem.Report -> {
                                    ConfirmDialog(
                                        requireContext(),
                                        it.title ?: "",
                                        removeAllLessonsListener(it)
                                    ).show()
                                }

                                CourseOverviewMenuItem.RemoveAllLessons -> {
                                    updateAllLessonsSave(false)
                                }

                                CourseOverviewMenuItem.Blacklist -> {
                                    // The course id is converted to a string before being passed
                                    // to blacklistCourse.
                                    blacklistCourse(it.courseId.toString())
                                }
                            } }
                        }
                    }
                }
            }
        }
    }
}
