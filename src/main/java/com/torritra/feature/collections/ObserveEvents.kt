/*
 * Collects the view model's lesson events for as long as the fragment's view exists. Each event
 * becomes a navigation, a save or download call on the view model, or a dialog. Open and Info go
 * to the playlist and lesson-info screens. Play picks one of three outcomes: a queue notice, an
 * external lesson screen, or the collection screen. Because collectLatest is used, a new event
 * cancels any handling of the previous one that is still running.
 */
package com.torritra.feature.collections

import androidx.lifecycle.lifecycleScope
import com.torritra.core.analytics.data.LqAnalyticsValues
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.NavGraphDirections
import com.torritra.core.ui.LessonInfoSource
import com.torritra.core.navigation.Destination.OpenCollectionAction
import com.torritra.core.navigation.Destination.OpenLessonAction
import com.torritra.core.navigation.Destination.PlaylistAction
import com.google.android.material.dialog.MaterialAlertDialogBuilder

fun CollectionFragment.observeEvents() {
    with(viewModel) {
        // Launching in viewLifecycleOwner's scope stops collection when the view is destroyed, so
        // navigation never runs against a dead view.
        viewLifecycleOwner.lifecycleScope.launch {
            events.collectLatest {
                when (it) {
                    is MetricDescriptor.Open -> {
                        // A lesson without a url passes an empty string. simpleReceiver is false
                        // here, while the save-state Action path passes true.
                        navGraphController.navigate(
                            PlaylistAction(
                                it.item.id,
                                it.item.url ?: "",
                                simpleReceiver = false,
                            ),
                        )
                    }

                    is MetricDescriptor.Save -> {
                        val lessonId: Int = it.item.id
                        val lessonStatus: Boolean = it.saved
                        // Passes the lesson id and the saved flag carried by the event straight to
                        // the view model.
                        updateSave(lessonId, lessonStatus)
                    }

                    is MetricDescriptor.Info -> navGraphController.navigate(
                        NavGraphDirections.goToLessonInfo(it.item.id, it.item.title.orEmpty(), LessonInfoSource.Course, it.item.collectionId ?: 0),
                    )

                    is MetricDescriptor.Download -> {
                        val lessonId: Int = it.item.id
                        // Only the lesson id is forwarded; the view model's downloadLesson does
                        // the rest.
                        downloadLesson(lessonId)
                    }

                    is MetricDescriptor.Play -> {
                        val lesson = it.item
                        // A status of exactly "I" or "inaccessible" only shows an OK dialog and
                        // navigates nowhere. Any other status, including null, falls through to
                        // the navigation branches below.
                        if (lesson.status == "I" || lesson.status == "inaccessible") {
                            MaterialAlertDialogBuilder(requireContext())
                                .setTitle(R.string.lesson_in_queue_title)
                                .setMessage(R.string.lesson_in_queue_message)
                                .setPositiveButton(R.string.dialog_ok, NoOpClickListener)
                                .show()
                        } else {
                            // External lessons open by source name and url, each empty when source
                            // is null. Missing sharedByName becomes "" and missing tags become an
                            // empty list. lessonOpenedFrom falls back to Unknown when navArgs has
                            // no lessonPath.
                            if (it.item.isExternal) {
                                navGraphController.navigate(
                                    OpenLessonAction(
                                        source = it.item.source?.name ?: "",
                                        url = it.item.source?.url ?: "",
                                        lessonId = it.item.id,
                                        lessonOpenedFrom =
                                            navArgs.lessonPath
                                                ?: LqAnalyticsValues.LessonPath.Unknown,
                                        title = it.title,
                                        sharedByName = it.item.sharedByName ?: "",
                                        tags = it.item.tags ?: listOf(),
                                    ),
                                )
                            } else {
                                // isTaken is nullable, so only an explicit true takes this branch;
                                // both null and false go to the else branch.
                                if (it.item.isTaken == true) {
                                    navGraphController.navigate(
                                        OpenCollectionAction(
                                            completedLessonId = it.item.id,
                                            courseId = it.item.collectionId ?: 0,
                                            courseTitle = it.item.collectionTitle ?: "",
                                            lessonOpenedFrom =
                                                navArgs.lessonPath
                                                    ?: LqAnalyticsValues.LessonPath.Unknown,
                                            lesson = null,
                                        ),
                                    )
                                } else {
                                    // A null collectionId becomes 0 and a null collectionTitle
                                    // becomes an empty string, the same fallbacks as the branch
                                    // above.
                                    navGraphController.navigate(
                                        OpenCollectionAction(
                                            it.item.id,
                                            it.item.collectionId ?: 0,
                                            it.item.collectionTitle ?: "",
                                            lessonOpenedFrom =
                                                navArgs.lessonPath
                                                    ?: LqAnalyticsValues.LessonPath.Unknown,
                                            lesson = null,
                                        ),
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
