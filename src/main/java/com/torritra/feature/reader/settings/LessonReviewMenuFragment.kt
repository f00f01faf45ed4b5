/*
 * Shows a review menu over the reader. Each practice button opens a practice mode through the
 * parent's shared reader view model and then closes the menu. The reader is marked inactive while
 * the menu's view exists. While the view is started, flows from the reader view model fill in the
 * title, progress, counts and streak stats, and the menu's own view model drives a tooltip
 * anchored on the menu card.
 */
package com.torritra.feature.reader.settings

import com.torritra.core.datastore.PreferenceStore as TutorialPreferences
import com.torritra.core.ui.colorFromAttr
import com.torritra.core.ui.TooltipData
import com.torritra.core.ui.TooltipFactory
import com.torritra.core.ui.BaseFragment
import com.torritra.core.ui.dpToPx
import com.torritra.core.ui.hide
import com.torritra.core.ui.viewBinding
import com.torritra.core.ui.applyColor
import com.torritra.core.ui.isRestrictedMode
import com.torritra.core.model.onboarding.TooltipStep
import com.torritra.feature.reader.ReaderViewModel
import com.torritra.feature.reader.databinding.FragmentReaderReviewMenuBinding
import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.util.Locale
import javax.inject.Inject
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.feature.reader.R
import kotlin.math.abs

/**
 * Hilt generates the Hilt_ superclass on top of BaseFragment, so Inject fields are filled before
 * onViewCreated runs.
 */
@AndroidEntryPoint(BaseFragment::class)
class LessonReviewMenuFragment : Hilt_LessonReviewMenuFragment(R.layout.fragment_reader_review_menu) {

    /**
     * Bound to the fragment's view, so it is only read in onViewCreated or in collectors tied to
     * the view lifecycle.
     */
    private val binding by viewBinding(FragmentReaderReviewMenuBinding::bind)
    private val viewModel: LessonReviewMenuViewModel by viewModels()
    /**
     * Scoped to the parent fragment, so this menu shares one instance with the reader that hosts
     * it.
     */
    private val readerViewModel: ReaderViewModel by viewModels({ requireParentFragment() })

    @Inject
    lateinit var appSettings: TutorialPreferences

    /**
     * Runs on every start, including a return from the background, so the tooltip step and refresh
     * are requested each time.
     */
    override fun onStart() {
        super.onStart()
        viewModel.startTooltip(TooltipStep.ReviewMenu)
        viewModel.refresh()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // Pads only the bottom, so the menu clears the system bars. The insets are returned
        // unchanged so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v: View, insets: WindowInsetsCompat ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.updatePadding(bottom = systemBars.bottom)
            insets
        }
        applyColor(requireContext().colorFromAttr(2130969516, 200), this)

        binding.closeButton.setOnClickListener {
            readerViewModel.closeReviewMenu()
        }

        binding.cardsButton.setOnClickListener {
            // The practice is opened before the menu closes, and every practice button below keeps
            // that order.
            readerViewModel.openCardsPractice(); readerViewModel.closeReviewMenu()
        }

        binding.cloudButton.setOnClickListener {
            readerViewModel.openCloudPractice(); readerViewModel.closeReviewMenu()
        }

        binding.listenButton.setOnClickListener { readerViewModel.openListenPractice(); readerViewModel.closeReviewMenu() }

        // In restricted mode the button is hidden and never gets a click listener.
        if (isRestrictedMode(this)) {
            binding.extraPracticeButton.hide()
        } else {
            binding.extraPracticeButton.setOnClickListener { readerViewModel.openExtraPractice(); readerViewModel.closeReviewMenu() }
        }

        // Runs in the fragment's scope but repeats on the view lifecycle, so setActive(false) runs
        // once the view exists. repeatOnLifecycle returns when that lifecycle is destroyed, and
        // the completion handler then sets the reader active again; it also runs if the fragment's
        // scope is cancelled first.
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                readerViewModel.setActive(false)
            }
        }.invokeOnCompletion {
            readerViewModel.setActive(true)
        }

        // The collectors below run only while the view is at least STARTED, and they are
        // relaunched on each start.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    readerViewModel.lessonState.collectLatest { lesson ->
                        binding.lessonTitle.text = lesson?.title
                    }
                }
                launch {
                    // The pair is printed in positional order after the label, so (12, 5) shows as
                    // the label followed by " 12/5".
                    readerViewModel.savedProgress.collectLatest { (totalToSave, saved) ->
                        binding.savedProgressText.text = String.format(Locale.getDefault(), getString(2132083511) + " %d/%d", totalToSave, saved)
                    }
                }
                launch {
                    // The count goes in parentheses, so 7 shows as the label followed by " (7)";
                    // the cloud and listen buttons follow the same pattern.
                    readerViewModel.cardsCount.collectLatest { cards ->
                        binding.cardsButton.text = String.format(Locale.getDefault(), getString(2132083413) + " (%d)", cards)
                    }
                }
                launch {
                    readerViewModel.cloudCount.collectLatest { cards ->
                        binding.cloudButton.text = String.format(Locale.getDefault(), getString(2132083411) + " (%d)", cards)
                    }
                }
                launch {
                    // One count feeds two views: the bare number and the listen button's
                    // parenthesised count.
                    readerViewModel.reviewWordsCount.collectLatest { statsReview ->
                        binding.reviewWordsText.text = String.format(Locale.getDefault(), "%d", statsReview)
                        binding.listenButton.text = String.format(Locale.getDefault(), getString(2132083412) + " (%d)", statsReview)
                    }
                }
                launch {
                    readerViewModel.wordsCount.collectLatest { statsAllTimePlusNews ->
                        binding.wordsCountText.text = String.format(Locale.getDefault(), "%d", statsAllTimePlusNews)
                    }
                }
                launch {
                    // Null stats or a missing first daily score fall back to zero, so the streak
                    // view always gets three integers.
                    readerViewModel.studyStats.collectLatest { stats ->
                        binding.streakActivityLevel.setStats(
                            stats?.dailyScores?.firstOrNull()?.score ?: 0,
                            stats?.dailyGoal ?: 0,
                            stats?.activityLevel ?: 0,
                        )
                    }
                }

                // Collected directly in the repeat block after the child launches, so it doesn't
                // delay them. Code placed after it would wait for this flow to complete.
                viewModel.tooltipStep.collectLatest { tooltipStepJourney ->
                    when (tooltipStepJourney) {
                        TooltipStep.ReviewMenu -> {
                            val metrics = DisplayMetrics()
                            requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
                            val width = metrics.widthPixels

                            val anchorView = Rect()
                            binding.menuCard.getGlobalVisibleRect(anchorView)

                            // Place the tooltip level with the anchor's top, to the left of it
                            val tooltipPosition = Rect()
                            // Centre minus half the height gives back the top. For example, a card
                            // from y 300 to 500 has centre 400 and height 200, so top = 400 - 100
                            // = 300.
                            tooltipPosition.top =
                                anchorView.exactCenterY().toInt() - anchorView.height() / 2
                            // When the anchor is left of the screen edge, abs(left - width) equals
                            // width - left. For width 1080, left 40 and a 5 dp margin of 14 px,
                            // right = 1080 - 40 - 14 = 1026.
                            tooltipPosition.right = abs(anchorView.left - width) - requireContext().dpToPx(5).toInt()

                            val tooltipStyle = TooltipFactory.createStyle(
                                tooltipStepJourney,
                                requireContext(),
                                appSettings.currentTheme(),
                            )
                            // Tapping the tooltip action marks the review menu step complete.
                            viewModel.showTooltip(
                                data = TooltipData(
                                    tooltipStep = tooltipStepJourney,
                                    tooltipStyle = tooltipStyle,
                                ),
                                anchorRectGlobalScale = anchorView,
                                positionAbsoluteScale = tooltipPosition,
                                isHighlightFirstText = true,
                                onActionClick = { viewModel.completeTooltip(TooltipStep.ReviewMenu) },
                            )
                        }

                        else -> {}
                    }
                }
            }
        }

        // Called once per view creation, after the collectors are launched. onStart follows and
        // starts the step again.
        viewModel.showReviewTooltip()
    }
}
