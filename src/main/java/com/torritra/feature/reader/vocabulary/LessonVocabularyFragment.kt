/*
 * Hosts a Compose panel inside a fragment view and connects its callbacks to
 * LessonVocabularyViewModel and to navigation. The lesson id is read from the fragment arguments
 * into lessonIdFlow before the content is set. The panel reads vocabularyType and cardsResult as
 * Compose state, and sends tab changes, status changes and new cards back to the view model.
 * Tapping an entry opens the token popup for that lesson, and each showUpgrade event opens the
 * premium screen while the view is started.
 */
package com.torritra.feature.reader.vocabulary

import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.token.TokenControllerType
import com.torritra.core.model.token.VocabularyEntry
import com.torritra.core.player.AudioPlayer
import com.torritra.core.session.UserSessionViewModelDelegate
import com.torritra.core.token.TokenFragmentArgs
import com.torritra.core.token.TokenPopupData
import com.torritra.core.token.TokenViewState
import com.torritra.core.ui.BaseFragment
import com.torritra.core.ui.UpgradeReason
import com.torritra.core.ui.theme.AppTheme
import com.torritra.core.ui.viewBinding
import com.torritra.feature.reader.R
import com.torritra.feature.reader.databinding.FragmentLessonCompleteVocabularyBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The lesson's vocabulary as a panel beside the reader (`ObserveVocabularyPanel`, for docked
 * layouts): its new words, its cards or all of them, whose status the user changes; a word opens its popup.
 */
@AndroidEntryPoint(BaseFragment::class)
class LessonVocabularyFragment : Hilt_LessonVocabularyFragment(R.layout.fragment_lesson_complete_vocabulary) {
    /**
     * Scoped to this fragment, so it outlives configuration changes but not the fragment's
     * removal.
     */
    internal val viewModel: LessonVocabularyViewModel by viewModels()
    private val binding by viewBinding(FragmentLessonCompleteVocabularyBinding::bind)

    @Inject
    lateinit var audioPlayer: AudioPlayer

    @Inject
    lateinit var userSession: UserSessionViewModelDelegate

    override fun onViewCreated(view: View) {
        // getInt gives 0 when "lessonId" is absent, and requireArguments throws when the fragment
        // has no arguments at all.
        viewModel.lessonIdFlow.value = requireArguments().getInt("lessonId")
        binding.composeView.apply {
            // Ties the composition to the view's lifecycle, so it is disposed and built again
            // whenever the view is, for example after returning from the popup.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                LessonVocabularyPanel(
                    viewModel,
                    onTokenClicked = ::openPopup,
                    onTtsClicked = { audioPlayer.speak(userSession.currentLanguageCode, it, true) },
                )
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view stops and restarts on start, so navigate is only
            // called while the view is at least started.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // A word past the free account's limit asks for premium
                viewModel.showUpgrade.collectLatest {
                    findNavController().navigate(R.id.upgradeGoPremiumFragment, bundleOf("reason" to UpgradeReason.LIMIT_WORDS))
                }
            }
        }
    }

    private fun openPopup(entry: VocabularyEntry) {
        // The popup opens expanded, with the vocabulary controller and the status the list shows
        // for the entry.
        val data = TokenPopupData(entry.term, viewState = TokenViewState.Expanded, controllerType = TokenControllerType.Vocabulary, status = entry.status)
        findNavController().navigate(R.id.tokenFragment, TokenFragmentArgs(data, viewModel.lessonIdFlow.value, true).toBundle())
    }
}

/** The panel's list: the tabs of [LessonVocabularyList] over the view model's entries. */
@Composable
fun LessonVocabularyPanel(viewModel: LessonVocabularyViewModel, onTokenClicked: (VocabularyEntry) -> Unit, onTtsClicked: (String) -> Unit) {
    // Each change of tab or entries recomposes the panel.
    val type by viewModel.vocabularyType.collectAsState()
    val entries by viewModel.cardsResult.collectAsState()
    AppTheme {
        // The tab index is the enum ordinal, and VocabularyType.entries[it] maps it back, so the
        // tabs must follow the enum's order. Status shows only on the All tab, both status
        // callbacks go to updateStatus, and a saved word becomes a new card through onAddMeaning.
        LessonVocabularyList(
            selectedTab = type.ordinal,
            tokens = entries,
            showStatus = type == VocabularyType.All,
            onTabSelected = { viewModel.vocabularyType.value = VocabularyType.entries[it] },
            onTokenClicked = onTokenClicked,
            onTokenMoveKnownIgnored = viewModel::updateStatus,
            onTokenAdded = { viewModel.onAddMeaning(it.term, CardStatus.New.value) },
            onTokenStatusClicked = viewModel::updateStatus,
            onTtsClicked = onTtsClicked,
        )
    }
}
