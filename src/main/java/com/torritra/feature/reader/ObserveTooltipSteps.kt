/*
 * Shows a guided tooltip for each step the view model emits, but only for six step ordinals and
 * only when tooltips are enabled and the reader is in the matching layout state. Each branch
 * measures one view of the binding and derives a focus rectangle, and often a tooltip rectangle,
 * from it using dp offsets converted by ViewUtils.dpToPx. It then passes these to
 * viewModel.showTooltip with text built by step.getData for the current context and device type.
 * Bounds are read at the moment a step arrives, so they reflect whatever layout exists then.
 */
package com.torritra.feature.reader

import android.graphics.Rect
import com.torritra.core.player.PlayerStatus
import com.torritra.core.ui.ViewUtils
import com.torritra.core.ui.getData
import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.ui.TooltipData

internal suspend fun ReaderFragment.observeTooltipSteps() {
    // collectLatest drops handling of a step if a newer one arrives first; when a branch's
    // conditions fail the step is silently skipped, with no retry.
    viewModel.tooltipStep.collectLatest { step ->
        // Steps are matched by their position in TooltipStep
        when (step.ordinal) {
            // Focus is the lesson reader's rectangle; the tooltip rectangle is an empty Rect with
            // all edges 0, and tapping and moving on the focus are both allowed.
            15 -> {
                // The enabled flag's current value is read once per step, so enabling tooltips
                // later does not re-show this step.
                if (viewModel.tooltipsController.isEnabled().value) {
                    val lessonReaderBounds = Rect()
                    // getGlobalVisibleRect fills screen coordinates for the visible part only, so
                    // a partly hidden reader yields a smaller focus.
                    binding.lessonReader.getGlobalVisibleRect(lessonReaderBounds)
                    val backgroundBounds = Rect()
                    viewModel.showTooltip(
                        tooltipData = TooltipData(
                            step = step,
                            data = step.getData(
                                context = requireContext(),
                                isMobile = deviceConfig.isMobile()
                            )
                        ),
                        focusBounds = lessonReaderBounds,
                        tooltipBounds = backgroundBounds,
                        allowFocusTap = true,
                        allowFocusMove = true,
                        onStepEnded = {},
                    )
                }
            }

            // Runs only outside sentence mode, while the player layout is hidden and the player
            // isn't Expanded; the languages row is the focus, and showTooltip's own defaults apply
            // for tooltip bounds and the tap and move flags.
            17 -> {
                if (viewModel.tooltipsController.isEnabled().value) {
                    if (!viewModel.isSentenceMode() && !ViewUtils.isVisible(binding.playerLayout)) {
                        if (viewModel.playerController.playerState().value.status != PlayerStatus.Expanded) {
                            val languagesRowBounds = Rect()
                            binding.languagesRow.getGlobalVisibleRect(languagesRowBounds)
                            viewModel.showTooltip(
                                tooltipData = TooltipData(
                                    step = step,
                                    data = step.getData(
                                        context = requireContext(),
                                        isMobile = deviceConfig.isMobile()
                                    )
                                ),
                                focusBounds = languagesRowBounds,
                                onStepEnded = {},
                            )
                        }
                    }
                }
            }

            // Opposite player condition to step 17: runs only while the player layout is visible
            // and the player is Expanded.
            18 -> {
                if (viewModel.tooltipsController.isEnabled().value) {
                    if (ViewUtils.isVisible(binding.playerLayout) && viewModel.playerController.playerState().value.status == PlayerStatus.Expanded) {
                        val mapBounds = Rect()
                        binding.playerLayout.getGlobalVisibleRect(mapBounds)
                        // Only top and bottom are copied from the player layout, so left and right
                        // stay 0; a player at top 1200 and bottom 1800 gives Rect(0, 1200, 0,
                        // 1800).
                        val actionModeBounds = Rect()
                        actionModeBounds.top = mapBounds.top
                        actionModeBounds.bottom = mapBounds.bottom
                        val backgroundBounds = Rect()
                        // The tooltip area ends 5 dp above the player, with left and right both at
                        // 30 dp and top at 0; if 1 dp is 2 px and the player top is 1200, this
                        // gives left 60, top 0, right 60, bottom 1190.
                        backgroundBounds.bottom = actionModeBounds.top - ViewUtils.dpToPx(
                            context = requireContext(),
                            pixels = 5
                        ).toInt()
                        backgroundBounds.right =
                            ViewUtils.dpToPx(context = requireContext(), pixels = 30).toInt()
                        backgroundBounds.left =
                            ViewUtils.dpToPx(context = requireContext(), pixels = 30).toInt()
                        viewModel.showTooltip(
                            tooltipData = TooltipData(
                                step = step,
                                data = step.getData(
                                    context = requireContext(),
                                    isMobile = deviceConfig.isMobile()
                                )
                            ),
                            focusBounds = actionModeBounds,
                            tooltipBounds = backgroundBounds,
                            allowFocusTap = true,
                            allowFocusMove = true,
                            onStepEnded = {},
                        )
                    }
                }
            }

            // Outside sentence mode the token row is the focus, padded by 5 dp above and below.
            12 -> {
                if (viewModel.tooltipsController.isEnabled().value) {
                    if (!viewModel.isSentenceMode()) {
                        val tokensLayoutBounds = Rect()
                        binding.tokensLayout.getGlobalVisibleRect(tokensLayoutBounds)
                        // With 1 dp as 2 px, tokens at top 400 and bottom 600 become 390 and 610.
                        tokensLayoutBounds.top -= ViewUtils.dpToPx(
                            context = requireContext(),
                            pixels = 5
                        ).toInt()
                        tokensLayoutBounds.bottom += ViewUtils.dpToPx(
                            context = requireContext(),
                            pixels = 5
                        ).toInt()
                        val backgroundBounds = Rect()
                        // Computed from the already padded top, so the tooltip ends 10 dp above
                        // the tokens' real top; continuing the example, bottom is 380 and the
                        // other edges stay 0.
                        backgroundBounds.bottom = tokensLayoutBounds.top - ViewUtils.dpToPx(
                            context = requireContext(),
                            pixels = 5
                        ).toInt()
                        viewModel.showTooltip(
                            tooltipData = TooltipData(
                                step = step,
                                data = step.getData(
                                    context = requireContext(),
                                    isMobile = deviceConfig.isMobile()
                                )
                            ),
                            focusBounds = tokensLayoutBounds,
                            tooltipBounds = backgroundBounds,
                            allowFocusTap = true,
                            allowFocusMove = true,
                            onStepEnded = {},
                        )
                    }
                }
            }

            // Unlike the other steps, this one runs only in sentence mode, and the mode is checked
            // before the enabled flag.
            13 -> {
                if (viewModel.isSentenceMode()) {
                    if (viewModel.tooltipsController.isEnabled().value) {
                        val previousPageBounds = Rect()
                        binding.pagesLayout.getGlobalVisibleRect(previousPageBounds)
                        // Focus is a full-height strip from 40 dp to 3 dp in from the pages
                        // layout's right edge; with 1 dp as 2 px and right at 1080, it spans x
                        // from 1000 to 1074.
                        val nextPageBounds = Rect(
                            previousPageBounds.right - ViewUtils.dpToPx(
                                context = requireContext(),
                                pixels = 40
                            ).toInt(),
                            previousPageBounds.top,
                            previousPageBounds.right - ViewUtils.dpToPx(
                                context = requireContext(),
                                pixels = 3
                            ).toInt(),
                            previousPageBounds.bottom
                        )
                        val backgroundBounds = Rect()
                        // The tooltip area starts 5 dp below the pages layout's vertical centre,
                        // with right at 30 dp and left and bottom at 0; a centre y of 900 gives
                        // top 910 and right 60.
                        backgroundBounds.top = previousPageBounds.centerY() + ViewUtils.dpToPx(
                            context = requireContext(),
                            pixels = 5
                        ).toInt()
                        backgroundBounds.right = ViewUtils.dpToPx(context = requireContext(), pixels = 30).toInt()
                        viewModel.showTooltip(
                            tooltipData = TooltipData(
                                step = step,
                                data = step.getData(
                                    context = requireContext(),
                                    isMobile = deviceConfig.isMobile()
                                )
                            ),
                            focusBounds = nextPageBounds,
                            tooltipBounds = backgroundBounds,
                            allowFocusTap = true,
                            allowFocusMove = true,
                            onStepEnded = {},
                        )
                    }
                }
            }

            // Outside sentence mode this focuses a fixed box near the right edge, computed from
            // the pages layout's measured size instead of its screen rectangle.
            20 -> {
                if (viewModel.tooltipsController.isEnabled().value) {
                    if (!viewModel.isSentenceMode()) {
                        // Measured sizes carry no screen offset, so the box below is placed as if
                        // the layout's top-left corner were at 0,0.
                        val height = binding.pagesLayout.measuredHeight
                        val width = binding.pagesLayout.measuredWidth
                        val stopSize = ViewUtils.dpToPx(context = requireContext(), pixels = 30)
                        val stopX = width - ViewUtils.dpToPx(context = requireContext(), pixels = 35)
                        val stopRight = width - ViewUtils.dpToPx(context = requireContext(), pixels = 3)
                        // height / 2 is integer division done before the dp offset is added, so an
                        // odd height such as 1601 uses 800.
                        val stopY = (height / 2) + ViewUtils.dpToPx(context = requireContext(), pixels = 40)
                        // The box is 32 dp wide and 30 dp tall; with 1 dp as 2 px, width 1080 and
                        // height 1600, it becomes Rect(1010, 880, 1074, 940).
                        val previousPageBounds = Rect(
                            stopX.toInt(),
                            stopY.toInt(),
                            stopRight.toInt(),
                            (stopY + stopSize).toInt(),
                        )
                        // Only focus bounds are given, so, as in step 17, showTooltip's defaults
                        // supply the tooltip area and interaction flags.
                        viewModel.showTooltip(
                            tooltipData = TooltipData(
                                step = step,
                                data = step.getData(
                                    context = requireContext(),
                                    isMobile = deviceConfig.isMobile()
                                )
                            ),
                            focusBounds = previousPageBounds,
                            onStepEnded = {},
                        )
                    }
                }
            }

            else -> Unit
        }
    }
}
