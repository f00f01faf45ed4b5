/*
 * Shows the end-of-lesson screen as two Compose areas that share one view model, and turns that
 * view model's event flows into navigation. The bottom area sends each click either to a
 * view-model method or to a fragment handler that closes the screen, goes home or opens the
 * language picker. The view model answers with next-lesson, playlist, token-popup and purchase
 * events, which the collectors started in onViewCreated route to other screens while the view is
 * started. The close, home and next-lesson paths each call viewModel.onExit before popping the
 * back stack.
 */
package com.torritra.feature.reader.stats

import com.torritra.core.analytics.AnalyticsTracker
import android.os.Bundle
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torritra.core.analytics.data.LqAnalyticsValues
import androidx.core.os.bundleOf
import com.torritra.feature.reader.R
import com.torritra.feature.reader.databinding.FragmentLessonCompleteBinding
import com.torritra.core.navigation.Destination
import com.torritra.core.ui.FragmentHelper
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.core.ui.viewBinding
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.core.ui.BaseFragment
import com.torritra.core.navigation.NavGraphController
import com.torritra.core.model.token.TokenControllerType
import com.torritra.core.token.TokenPopupData
import com.torritra.core.token.TokenViewState
import com.torritra.core.token.TokenFragmentArgs
import android.view.View

@AndroidEntryPoint(BaseFragment::class)
class LessonCompleteFragment : Hilt_LessonCompleteFragment(R.layout.fragment_lesson_complete) {

    /**
     * Scoped to this fragment by viewModels(), so both Compose areas and every collector below
     * work on the same instance.
     */
    val viewModel: LessonCompleteViewModel by viewModels()
    /**
     * Its lessonId is read only when the token popup is opened.
     */
    private val navArgs: LessonCompleteFragmentArgs by navArgs()
    private val binding by viewBinding(FragmentLessonCompleteBinding::bind)

    @Inject
    lateinit var navGraphController: NavGraphController

    @Inject
    lateinit var analytics: AnalyticsTracker

    /**
     * Sets up the Compose content first and then starts the collectors, all tied to the view's
     * lifecycle, so a recreated view repeats the whole setup.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentHelper.setUpFragment(this)
        with(binding.bottomView) {
            // The composition is disposed when the fragment's view lifecycle is destroyed, not
            // when the view is merely detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // The words and vocabulary lists are opened with the view model's lessonId under
                // the "lessonId" key, not with this fragment's navigation argument.
                LessonCompleteBottomContent(
                    viewModel = viewModel,
                    onCloseClicked = this@LessonCompleteFragment::onCloseClicked,
                    onHomeClicked = this@LessonCompleteFragment::onHomeClicked,
                    onLikeClicked = viewModel::updateLike,
                    onPlaylistClicked = viewModel::onPlaylistUpdate,
                    onNextLessonClicked = viewModel::onNextLessonClicked,
                    onLessonStatUpdated = viewModel::updateLessonStat,
                    onTranslateLanguageClicked = this@LessonCompleteFragment::onTranslateLanguageClicked,
                    onWordsClicked = {
                        findNavController().navigate(R.id.lessonCompleteAllWordsFragment, bundleOf("lessonId" to viewModel.lessonId))
                    },
                    onVocabularyClicked = {
                        findNavController().navigate(R.id.lessonCompleteVocabularyFragment, bundleOf("lessonId" to viewModel.lessonId))
                    },
                )
            }
        }
        with(binding.topView) {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                LessonCompleteTopContent(
                    viewModel = viewModel
                )
            }
        }

        // The block runs again on each return to RESUMED, so onResumed is called after every pause
        // and resume of the view, not only the first time.
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.resumeHandler.onResumed()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Every child collector is cancelled when the view drops below STARTED and relaunched
            // when it starts again.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // collectLatest cancels the handling of a value that is still running when a
                    // newer one arrives.
                    viewModel.nextLesson.collectLatest { ref ->
                        if (ref == null) {
                            viewModel.onExit(true)
                            // Everything above homeFragment leaves the stack; the home stays.
                            findNavController().popBackStack(R.id.homeFragment, false)
                        } else {
                            analytics.track("Next lesson button clicked", null)
                            viewModel.onExit(false)
                            // The stack is cleared to home before the next lesson is pushed; doing
                            // them in the other order would pop the new lesson too.
                            run {
                                findNavController().popBackStack(R.id.homeFragment, false)
                                val source = ref.source
                                // Only an untaken external lesson with a known source opens the
                                // external-lesson screen. For example, status "external" with
                                // isTaken true falls through to the regular lesson screen, and a
                                // null url becomes an empty string.
                                if (ref.status == "external" && source != null && ref.isTaken.not()) {
                                    navGraphController.navigate(
                                        Destination.ExternalLesson(
                                            source = source,
                                            url = ref.url ?: "",
                                            lessonId = ref.id,
                                            lessonPath = LqAnalyticsValues.LessonPath.LessonComplete,
                                            importedUrl = "",
                                            importedContent = "",
                                            importedAudioUrl = emptyList()
                                        )
                                    )
                                } else {
                                    navGraphController.navigate(
                                        Destination.Lesson(
                                            lessonId = ref.id,
                                            type = 0,
                                            courseId = null,
                                            lessonPath = LqAnalyticsValues.LessonPath.LessonComplete,
                                            customInstructions = null
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
                launch {
                    viewModel.addToPlaylist.collectLatest {
                        // The pair carries the lesson id and url, and removeLesson is false, so
                        // the playlist screen opens for adding.
                        navGraphController.navigate(Destination.Playlist(it.first, it.second, false))
                    }
                }
                launch {
                    viewModel.playlistUpdate.collectLatest {
                        val lessonId = it.first
                        val lessonUrl = it.second
                        // The third value picks the path: true opens the playlist screen in remove
                        // mode, and false removes the lesson directly through the view model
                        // without leaving this screen.
                        if (it.third) {
                            navGraphController.navigate(
                                Destination.Playlist(
                                    lessonId = lessonId,
                                    lessonUrl = lessonUrl,
                                    removeLesson = true
                                )
                            )
                        } else {
                            viewModel.removeLessonFromPlaylist(lessonId, lessonUrl)
                        }
                    }
                }
                launch {
                    // Only the term and status are taken from the emitted token; the view state
                    // and controller type are fixed.
                    viewModel.tokenController.tokenPopup.collectLatest {
                        // Reopen the word in an expanded vocabulary popup
                        val data = TokenPopupData(
                            word = it.term,
                            status = it.status,
                            viewState = TokenViewState.Expanded,
                            controllerType = TokenControllerType.Vocabulary
                        )
                        // The popup gets the lesson from this fragment's navigation arguments
                        // rather than from the token.
                        findNavController().navigate(R.id.tokenFragment, TokenFragmentArgs(data, navArgs.lessonId, true).toBundle())
                    }
                }
                launch {
                    // Pops whatever destination is on top of the stack, which is the token popup
                    // when it was opened by the collector above.
                    viewModel.tokenController.closeEvents.collectLatest {
                        findNavController().popBackStack()
                    }
                }
                launch {
                    // Buying the lesson is the premium path: the upgrade screen
                    viewModel.buyLesson.collectLatest {
                        // The upgrade screen is told which action led to it through the
                        // "attemptedPriorActionBeforePremium" key.
                        findNavController().navigate(R.id.upgradeFragment, bundleOf("attemptedPriorActionBeforePremium" to "Buy lesson"))
                    }
                }
            }
        }
    }

    /**
     * Pops only this screen, returning to whatever was below it.
     */
    private fun onCloseClicked() {
        viewModel.onExit(true)
        findNavController().popBackStack()
    }

    /**
     * Unlike close, clears every destination above homeFragment; the false argument keeps home
     * itself on the stack.
     */
    private fun onHomeClicked() {
        viewModel.onExit(true)
        findNavController().popBackStack(R.id.homeFragment, false)
    }

    private fun onTranslateLanguageClicked() {
        // Hands the current NavController to the destination, so the language picker is opened
        // against this fragment's graph.
        navGraphController.navigate(Destination.TranslationLanguage(findNavController()))
    }
}
