/*
 * Shows a Compose list of a lesson's words and sends every user action in it to the view model.
 * While the view is at least started, it collects three view-model streams. A token popup event
 * opens the token screen for that word, with the lesson id. An error shows one generic snackbar. A
 * finish event closes the screen, either through the parent or by popping the back stack. The view
 * model holds all the state: Compose reads it directly, and the collectors turn its events into
 * navigation.
 */
package com.torritra.feature.reader.stats

import com.torritra.core.analytics.AnalyticsTracker
import android.view.View
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torritra.core.model.token.TokenControllerType
import com.torritra.core.model.token.TokenType
import com.torritra.core.token.TokenFragmentArgs
import com.torritra.core.token.TokenPopupData
import com.torritra.core.token.TokenViewState
import com.torritra.core.ui.FragmentHelper
import com.torritra.core.ui.FragmentReplacer
import com.torritra.core.ui.ViewUtils
import com.torritra.core.ui.showSnackbar
import com.torritra.feature.reader.R
import com.torritra.feature.reader.databinding.FragmentLessonCompleteAllWordsBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.core.ui.BaseFragment
import com.torritra.feature.reader.stats.LessonCompleteAllWordsFragmentArgs as LessonCompleteAllWordsArgs
import com.torritra.core.ui.viewBinding

@AndroidEntryPoint(BaseFragment::class)
class LessonCompleteAllWordsFragment : Hilt_LessonCompleteAllWordsFragment(R.layout.fragment_lesson_complete_all_words) {

    /**
     * Bound to the fragment's root view, so it is only usable while the view exists.
     */
    private val binding by viewBinding(FragmentLessonCompleteAllWordsBinding::bind)
    internal val viewModel by viewModels<LessonCompleteAllWordsViewModel>()
    /**
     * Only the lessonId from these arguments is used, and it is forwarded to the token screen.
     */
    private val navArgs by navArgs<LessonCompleteAllWordsArgs>()

    @Inject
    lateinit var injectedService: AnalyticsTracker

    /**
     * Setup runs through FragmentHelper before the content is built and the event collectors
     * start.
     */
    override fun onViewCreated(view: View) {
        FragmentHelper.initialize(this)
        binding.root.apply {
            // Disposes the composition with the view tree's lifecycle, so it does not outlive a
            // destroyed view while the fragment instance is kept.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // State is passed as view-model properties and callbacks as references, so user
                // actions go straight back into the view model.
                LessonCompleteAllWordsContent(
                    entries = viewModel.uiState,
                    showTranslation = viewModel.showTranslation,
                    setShowTranslation = viewModel::setShowTranslation,
                    filter = viewModel.filter,
                    setFilter = viewModel::updateFilter,
                    onWordClicked = { token, tokenType ->
                        viewModel.onTokenClicked(token, tokenType)
                    },
                    onStatusChanged = viewModel::onStatusChanged,
                    onSaveEntries = viewModel::onSaveEntries,
                    onKnowAllEntries = viewModel::onKnowAllWords,
                    onFinishClicked = { forward ->
                        viewModel.onFinishClicked(forward)
                    },
                    pagingSource = viewModel.pagingSource
                )
            }
        }
        // Collection runs only between STARTED and STOPPED, and restarts on each return to
        // STARTED. This means navigation and snackbars are never attempted while the screen is
        // stopped, and all collectors end when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each stream gets its own child coroutine, so a suspended collector does not
                // block the others.
                launch {
                    // Each event is a word and its type, and it opens the popup in its expanded
                    // vocabulary state.
                    viewModel.tokenPopups.collectLatest { (token: String, tokenType: TokenType) ->
                        findNavController().navigate(
                            R.id.tokenFragment,
                            TokenFragmentArgs(
                                TokenPopupData(
                                    word = token,
                                    tokenType = tokenType,
                                    viewState = TokenViewState.Expanded,
                                    controllerType = TokenControllerType.Vocabulary
                                ),
                                navArgs.lessonId,
                                true,
                            ).toBundle(),
                        )
                    }
                }
                launch {
                    // The error value is ignored, and every error shows the same generic message.
                    viewModel.errors.collectLatest { showSnackbar(binding.root, getString(R.string.error_generic)) }
                }
                launch {
                    // Finish events come from the lesson delegate, not the view model itself.
                    viewModel.lessonDelegate.finishEvents.collectLatest {
                        // Embedded screens are closed through the parent screen
                        if (FragmentHelper.isEmbedded(this@LessonCompleteAllWordsFragment)) {
                            // The flag passed to close is always true here; a standalone
                            // screen instead pops itself from its own nav controller.
                            FragmentReplacer.close(ViewUtils.parentOf(this@LessonCompleteAllWordsFragment), true)
                        } else {
                            findNavController()
                                .popBackStack()
                        }
                    }
                }
            }
        }
    }
}
