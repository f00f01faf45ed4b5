/*
 * Shows onboarding tooltips for one reader page. It handles each (view, step) pair only while this
 * page is the reader's current page and the tutorial state is true. The sentence-audio step
 * highlights the sentence view through the reader view model. The first-TorriTra step emits a
 * single event. Every other step highlights the emitted view through the page view model. In both
 * highlighting branches, constraintRect frames the highlighted area and textRect places the
 * tooltip text.
 */
package com.torritra.feature.reader

import android.graphics.Rect
import android.util.DisplayMetrics
import com.torritra.core.model.onboarding.TooltipStep
import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.model.language.LanguageSupport
import com.torritra.core.ui.TooltipData
import com.torritra.core.ui.TooltipFactory
import com.torritra.core.ui.dpToPx
import com.torritra.core.ui.isVisible

internal suspend fun ReaderPageFragment.observeTooltipSteps(pageIndex: Int) {
    pageViewModel().tooltipSteps.collectLatest { tooltipSteps ->
        val (view, step) = tooltipSteps
        // Both conditions are read when a pair arrives; a pair that fails them is ignored, not
        // kept for later.
        if (readerViewModel.currentPage.value == pageIndex && pageViewModel().tutorial.tutorialState().value) {
            when (step) {
                TooltipStep.SentenceModeAudio -> {
                    // Without audio or a visible sentence view this step shows nothing.
                    if (readerViewModel.isAudioEnabled() && binding.sentenceView.isVisible()) {
                        val constraintRect = Rect()
                        // getGlobalVisibleRect fills the rect with the window coordinates of the
                        // view's visible part.
                        binding.sentenceView.getGlobalVisibleRect(constraintRect)

                        // Widens the frame 5dp up and down; at density 2 a view spanning 400 to
                        // 460 px becomes 390 to 470.
                        constraintRect.top -= requireContext().dpToPx(5).toInt()
                        constraintRect.bottom += requireContext().dpToPx(5).toInt()

                        // Only top, left and right are set: with constraint top 390 and right 700
                        // at density 2, top becomes 380, left 720 and right 20.
                        val textRect = Rect()
                        textRect.top = constraintRect.top - requireContext().dpToPx(5).toInt()
                        textRect.right = requireContext().dpToPx(10).toInt()
                        textRect.left = constraintRect.right + requireContext().dpToPx(10).toInt()

                        val tooltipData = TooltipFactory.create(
                            step = step,
                            context = requireContext(),
                            languageCode = appSettings.languageCode()
                        )

                        // Unlike the generic branch this uses light styling in edit mode, and its
                        // dismissal does nothing.
                        readerViewModel.showTooltip(
                            TooltipData(step, tooltipData),
                            constraintRect,
                            textRect,
                            isDarkTheme = false,
                            editModeTooltip = true,
                            onDismissListener = {}
                        )
                    }
                }

                TooltipStep.FirstTorriTra -> {
                    // Emits the first-TorriTra event only until that step has been seen; tryEmit
                    // drops the event rather than suspending if it cannot be delivered.
                    if (!readerViewModel.hasSeen(TooltipStep.FirstTorriTra)) {
                        readerViewModel.firstTorriTraEvent.tryEmit(Unit)
                    }
                }

                else -> {
                    // A null view means no tooltip for this step.
                    view?.let {
                        val constraintRect = view.getRectForView(
                            LanguageSupport.fromCode(appSettings.languageCode())
                        )

                        // The frame grows 5dp above but 20dp below the view's rect.
                        constraintRect.top -= requireContext().dpToPx(5).toInt()
                        constraintRect.bottom += requireContext().dpToPx(20).toInt()

                        // The display height in pixels decides whether the text goes above or
                        // below the frame.
                        val displayMetrics = DisplayMetrics()
                        requireActivity().windowManager
                            .defaultDisplay
                            .getMetrics(displayMetrics)
                        val height = displayMetrics.heightPixels

                        val textRect = Rect()
                        // With height 2000 and frame bottom 1200 (past 1000), the text ends 10dp
                        // above the frame; otherwise it starts 20dp below it.
                        if (constraintRect.bottom > height / 2) {
                            textRect.bottom = constraintRect.top -
                                requireContext().dpToPx(10).toInt()
                        } else {
                            textRect.top = constraintRect.bottom +
                                requireContext().dpToPx(20).toInt()
                        }

                        pageViewModel().showTooltip(
                            tooltipData = TooltipData(
                                step = step,
                                data = TooltipFactory.create(
                                    step = step,
                                    context = requireContext(),
                                    languageCode = appSettings.languageCode()
                                )
                            ),
                            constraintRect = constraintRect,
                            textRect = textRect,
                            isTableLayout = step == TooltipStep.TapBlueWord,
                            isDarkTheme = true,
                            editModeTooltip = false,
                            onDismissListener = {
                                onTooltipDismissed(step, view)
                            }
                        )
                    }
                }
            }
        }
    }
}
