/*
 * Turns each NavigationEvent from the reader's view model into a screen change or a message on the
 * fragment. It either suspends inside the collector, or runs from handle on the view's lifecycle
 * scope. Some branches move through findNavController with generated directions, and others
 * through the fragment's navigator with Route values. Before leaving, most branches call a
 * FragmentHelper preparation step. The two lesson-ending branches navigate only while the
 * controller is still on R.id.lesson_fragment. Otherwise they record a non-fatal exception in
 * Crashlytics.
 */
package com.torritra.feature.reader

import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torritra.core.analytics.data.LqAnalyticsValues.LessonExitPath
import directions.LessonCompleteDirections
import directions.LessonDetailsDirections
import directions.LessonOptionsDirections
import com.torritra.core.ui.FragmentHelper
import com.torritra.core.ui.MessageUtils
import com.torritra.core.ui.ViewUtils
import com.torritra.core.navigation.Route

class ReaderNavigationHandler(private val fragment: ReaderFragment) {
    /** Runs [event] from a click, on the view's scope. */
    fun handle(event: NavigationEvent) {
        // The coroutine belongs to the view's lifecycle, so it is cancelled when the view is
        // destroyed. Reading viewLifecycleOwner when the fragment has no view throws
        // IllegalStateException.
        fragment.viewLifecycleOwner.lifecycleScope.launch { invoke(event) }
    }

    suspend operator fun invoke(event: NavigationEvent) {
        when (event) {
            NavigationEvent.LessonComplete -> {
                with(fragment) {
                    // The exit is reported to the view model before the destination check, so it
                    // is reported even when no navigation follows.
                    viewModel.onLessonExit(LessonExitPath.LessonComplete)
                    FragmentHelper.prepareForLessonExit(this)
                    val navAction = LessonCompleteDirections(viewModel.lessonId(), true)
                    // Navigates only if the current destination is still the lesson screen. If the
                    // destination is null or different, the else branch logs it instead of
                    // navigating.
                    if (findNavController().currentDestination?.id == R.id.lesson_fragment) {
                        ViewUtils.navigate(findNavController(), navAction, null)
                    } else {
                        // Records the destination's display name as a non-fatal exception. The app
                        // does not crash, and the user stays where they are.
                        FirebaseCrashlytics.getInstance()
                            .recordException(Exception("Current destination not LessonFragment, instead it is ${findNavController().currentDestination?.displayName}"))
                    }
                }
            }

            NavigationEvent.OpenLessonDetails -> {
                with(fragment) {
                    // Unlike the lesson-ending branches, this branch neither checks the
                    // destination nor runs any FragmentHelper preparation before navigating.
                    val navAction = LessonDetailsDirections(viewModel.lessonId())
                    ViewUtils.navigate(findNavController(), navAction, null)
                }
            }

            is NavigationEvent.ShowMessage -> {
                with(fragment) {
                    // requireActivity throws if the fragment is not attached to an activity when
                    // the message arrives.
                    MessageUtils.show(requireActivity(), event.message, null, 30)
                }
            }

            is NavigationEvent.OpenReview -> {
                with(fragment) {
                    val action = Route.Review(
                        false,
                        event.lessonId,
                        event.cardStatus,
                        event.reviewType,
                        event.count
                    )
                    // Goes through the fragment's navigator rather than the NavController, and no
                    // preparation step runs first.
                    navigator.navigate(action)
                }
            }

            NavigationEvent.OpenLessonOptions -> {
                with(fragment) {
                    FragmentHelper.prepareForNavigation(this)
                    val navAction = LessonOptionsDirections(viewModel.lessonId(), false)
                    ViewUtils.navigate(findNavController(), navAction, null)
                }
            }

            // Differs from LessonComplete in three ways: it does not call onLessonExit, it passes
            // false in the directions, and it logs the destination id instead of its display name.
            NavigationEvent.ExitLesson -> {
                with(fragment) {
                    FragmentHelper.prepareForLessonExit(this)
                    val navAction = LessonCompleteDirections(viewModel.lessonId(), false)
                    if (findNavController().currentDestination?.id == R.id.lesson_fragment) {
                        ViewUtils.navigate(findNavController(), navAction, null)
                    } else {
                        val logger = FirebaseCrashlytics.getInstance()
                        val currentDest = findNavController().currentDestination?.id
                        logger.recordException(Exception("Current destination not LessonFragment, instead it is $currentDest"))
                    }
                }
            }

            is NavigationEvent.OpenVocabulary -> {
                with(fragment) {
                    FragmentHelper.prepareForNavigation(this)
                    // The event's fields are not read here. Route.Vocabulary is always built from
                    // the same fixed arguments.
                    navigator.navigate(Route.Vocabulary(null, false))
                }
            }

            is NavigationEvent.OpenLesson -> {
                with(fragment) {
                    FragmentHelper.prepareForNavigation(this)
                    val destination = Route.Lesson(event.lessonId, event.courseId, event.autoOpen)
                    navigator.navigate(destination)
                }
            }

            // Navigates straight to the destination id, with no preparation step and no check of
            // the current destination.
            NavigationEvent.OpenSettings -> fragment.findNavController().navigate(R.id.settingsFragment)

            // None is handled on purpose, which keeps the when exhaustive without anything
            // happening.
            NavigationEvent.None -> {
                // No-op
            }
        }
    }
}
