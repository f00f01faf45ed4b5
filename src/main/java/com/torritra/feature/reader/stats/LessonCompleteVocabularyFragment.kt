/*
 * Shows a Compose screen built from the view model inside the fragment's compose view and reacts
 * to two event streams from that view model. While the view is at least STARTED, each token event
 * becomes navigation to a token popup that carries this screen's reflection level. Each close
 * event leaves the screen, either through the replacer or by popping the back stack.
 */
package com.torritra.feature.reader.stats

import com.torritra.core.analytics.AnalyticsTracker
import com.torritra.core.common.util.ListConverter
import com.torritra.feature.reader.databinding.FragmentLessonCompleteVocabularyBinding
import com.torritra.core.ui.FragmentHelper
import com.torritra.core.ui.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.feature.reader.stats.LessonCompleteVocabularyFragmentArgs
import com.torritra.core.ui.FragmentReplacer
import com.torritra.feature.reader.stats.LessonCompleteVocabularyFragmentDirections as TokenPopupDirections
import com.torritra.core.ui.ViewUtils
import android.view.View
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.navArgs
import com.torritra.core.model.token.TokenControllerType
import com.torritra.core.token.TokenPopupData
import com.torritra.core.token.TokenViewState
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseFragment::class)
class LessonCompleteVocabularyFragment : Hilt_LessonCompleteVocabularyFragment(2131624032) {

    /**
     * Read only from onViewCreated, once the view exists, to reach the compose view.
     */
    private val binding by ViewUtils.viewBinding(this, FragmentLessonCompleteVocabularyBinding::bind)

    internal val viewModel by viewModels<LessonCompleteVocabularyViewModel>()

    /**
     * Only reflectionLevel is read here, and it is forwarded unchanged to the popup destination.
     */
    private val navArgs by navArgs<LessonCompleteVocabularyFragmentArgs>()

    @Inject
    lateinit var viewModelFactory: AnalyticsTracker

    override fun onViewCreated(
        view: View,
    ) {
        FragmentHelper.prepareView(this)
        binding.composeView.apply {
            // Ties disposal of the composition to the fragment's view lifecycle rather than to
            // window detachment, so the composition is released when the view is destroyed even
            // while the fragment stays on the back stack.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                LessonCompleteVocabularyScreen(viewModel)
            }
        }
        // The view lifecycle's scope cancels both collectors when the view is destroyed, not just
        // when the fragment is.
        with(viewLifecycleOwner) {
            lifecycleScope.launch {
                // Collection stops on stop and restarts from scratch on each start, so no
                // navigation is attempted while the screen is in the background.
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    // The two collectors run in separate child coroutines because each
                    // collectLatest suspends for the life of its flow, so a second call in the
                    // same coroutine would never be reached.
                    launch {
                        // The pair's first and second values fill the popup data in order, with
                        // the view state fixed to Expanded and the controller type fixed to
                        // Vocabulary.
                        viewModel.tokenPopupEvents.collectLatest { tokenTypePair ->
                            val data = TokenPopupData(
                                tokenTypePair.first,
                                tokenTypePair.second,
                                viewState = TokenViewState.Expanded,
                                controllerType = TokenControllerType.Vocabulary,
                            )
                            val navDirections = TokenPopupDirections.actionToTokenPopup(
                                data,
                                navArgs.reflectionLevel,
                            )
                            ViewUtils.navigateSafely(
                                ListConverter.findNavController(this@LessonCompleteVocabularyFragment),
                                navDirections,
                                null,
                            )
                        }
                    }
                    launch {
                        viewModel.navigation.closeFlow().collectLatest {
                            // Close through the replacer when embedded, otherwise leave via the nav controller
                            if (FragmentHelper.isEmbedded(this@LessonCompleteVocabularyFragment)) {
                                FragmentReplacer.close(ViewUtils.parentOf(this@LessonCompleteVocabularyFragment), true)
                            } else {
                                ListConverter.findNavController(this@LessonCompleteVocabularyFragment).popBackStack()
                            }
                        }
                    }
                }
            }
        }
    }
}
