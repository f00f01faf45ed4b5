/*
 * Turns each onboarding tooltip step from the view model into a tooltip placed against a view of
 * the token fragment. For each handled step it reads the anchor view's global visible rect and
 * pads or extends it by a dp amount. It then builds a second rect with only some edges set, and
 * hands both rects, with text from step.create, to viewModel.showTooltipAt. Several steps apply
 * only off tablets or only when their anchor view is visible, and any other step is ignored. Rects
 * are measured when the step arrives, so the anchor views need to be laid out by then for the
 * bounds to mean anything.
 */
package com.torritra.core.token

import com.torritra.core.ui.TooltipData
import android.graphics.Rect
import com.torritra.core.model.onboarding.TooltipStep
import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.token.DictionariesAdapter as ExampleAdapter
import com.torritra.core.ui.create
import com.torritra.core.ui.dpToPx
import androidx.core.view.isVisible

// Collect and handle tooltip steps for token fragment
internal suspend fun collectTooltipSteps(fragment: TokenFragment) {
    // collectLatest cancels handling of an older step that is still suspended when a newer step
    // arrives.
    fragment.viewModel.tooltipSteps.collectLatest { step ->
        when (step) {
            TooltipStep.TapTranslation -> {
                val sourceRect = Rect()
                // On tablets the anchor is the first row of the dictionaries list; elsewhere it is
                // the local dictionary view.
                if (fragment.isTablet()) {
                    val firstExample =
                        (fragment.binding.rvDictionaries.findViewHolderForAdapterPosition(0) as ExampleAdapter.ViewHolder?)
                    // When no holder exists at position 0, the nullable cast gives null and
                    // sourceRect stays at all zeros before the widening below.
                    firstExample?.itemView?.getGlobalVisibleRect(sourceRect)
                } else {
                    fragment.binding.localDict.getGlobalVisibleRect(sourceRect)
                }
                // Widens the anchor on each side by dpToPx(4), truncated by toInt; for example, a
                // span from 100 to 300 with a 10 px pad becomes 90 to 310.
                sourceRect.left -= fragment.requireContext().dpToPx(4).toInt()
                sourceRect.right += fragment.requireContext().dpToPx(4).toInt()

                // Only top, left and right are set, with left and right given the same 30 dp
                // value, while bottom stays 0; top starts at the anchor's lower edge.
                val destinationRect = Rect().apply {
                    top = sourceRect.bottom
                    right = fragment.requireContext().dpToPx(
                        30,
                    ).toInt()
                    left = fragment.requireContext().dpToPx(
                        30,
                    ).toInt()
                }

                // This is the only step that passes alignToSource = true.
                fragment.viewModel.showTooltipAt(
                    tooltipData = TooltipData(
                        step = step,
                        data = step.create(
                            fragment.requireContext(),
                            fragment.viewModel.languageCode(),
                        ),
                    ),
                    sourceRect = sourceRect,
                    destinationRect = destinationRect,
                    alignToSource = true,
                    showCloseButton = true,
                ) {
                    // This is the only trailing lambda in the file with a body; it passes true to
                    // setHintsEnabled off tablets and false on tablets.
                    fragment.viewModel.setHintsEnabled(!fragment.isTablet())
                }
            }
            TooltipStep.TorriTraSwipeUpHighlight -> {
                // On tablets this step does nothing.
                if (!fragment.isTablet()) {
                    val sourceRect = Rect()

                    fragment.binding.primaryDict.getGlobalVisibleRect(sourceRect)
                    // Extends the primary dictionary's rect 60 dp downward and keeps its top, so
                    // the destination below starts at the dictionary's top edge.
                    sourceRect.bottom += fragment.requireContext().dpToPx(
                        60,
                    ).toInt()

                    val destinationRect = Rect().apply {
                        top = sourceRect.top
                        right = fragment.requireContext().dpToPx(
                            30,
                        ).toInt()
                        left = fragment.requireContext().dpToPx(
                            30,
                        ).toInt()
                    }

                    fragment.viewModel.showTooltipAt(
                        tooltipData = TooltipData(
                            step = step,
                            data = step.create(
                                fragment.requireContext(),
                                fragment.viewModel.languageCode(),
                            ),
                        ),
                        sourceRect = sourceRect,
                        destinationRect = destinationRect,
                        alignToSource = false,
                        showCloseButton = true,
                    ) {}
                }
            }
            TooltipStep.DoYouKnowThisWord -> {
                val destinationRect = Rect().apply {
                    // When the view is expanded, the anchor is the expanded view's anchor view;
                    // otherwise it is the preview text if that is visible. With neither, the rect
                    // stays at zeros and the padding below centres it on the origin.
                    if (fragment.viewModel.viewState.value == TokenViewState.Expanded) {
                        fragment.binding.expandedView.binding.anchorView.getGlobalVisibleRect(this)
                    } else if (fragment.binding.dictsPreviewText.isVisible) {
                        val previewText = fragment.binding.dictsPreviewText
                        previewText.getGlobalVisibleRect(this)
                    }
                    // Pads each side by 5 dp; for example, an anchor at left 10, top 20, right
                    // 110, bottom 60 with a 5 px pad becomes 5, 15, 115, 65.
                    bottom += fragment.requireContext().dpToPx(
                        5,
                    ).toInt()
                    top -= fragment.requireContext().dpToPx(
                        5,
                    ).toInt()
                    left -= fragment.requireContext().dpToPx(
                        5,
                    ).toInt()
                    right += fragment.requireContext().dpToPx(
                        5,
                    ).toInt()
                }

                // The padded anchor is passed as the source.
                fragment.viewModel.showTooltipAt(
                    tooltipData = TooltipData(
                        step = step,
                        data = step.create(
                            fragment.requireContext(),
                            fragment.viewModel.languageCode(),
                        ),
                    ),
                    sourceRect = destinationRect,
                    destinationRect = Rect().apply {
                        // Only bottom is set, to 5 dp above the padded anchor's top, so the other
                        // edges stay 0; with the example above and a 5 px pad, bottom becomes 10.
                        bottom = destinationRect.top - fragment
                            .requireContext()
                            .dpToPx(5)
                            .toInt()
                    },
                    alignToSource = false,
                    showCloseButton = true,
                    openPanels = true,
                ) {}
            }
            TooltipStep.UpdateStatusHighlight -> {
                // When the rate view is hidden, nothing is shown for this step, whereas
                // DoYouKnowThisWord falls back to a zero rect.
                if (fragment.binding.dictsRate.isVisible) {
                    // Uses the same 5 dp padding and the same bottom-only destination as
                    // DoYouKnowThisWord, anchored on the rate view.
                    val destinationRect = Rect().apply {
                        fragment.binding.dictsRate
                            .getGlobalVisibleRect(this)
                        bottom += fragment.requireContext().dpToPx(
                            5,
                        ).toInt()
                        top -= fragment.requireContext().dpToPx(
                            5,
                        ).toInt()
                        left -= fragment.requireContext().dpToPx(
                            5,
                        ).toInt()
                        right += fragment.requireContext().dpToPx(
                            5,
                        ).toInt()
                    }

                    fragment.viewModel.showTooltipAt(
                        tooltipData = TooltipData(
                            step = step,
                            data = step.create(
                                fragment.requireContext(),
                                fragment.viewModel.languageCode(),
                            ),
                        ),
                        sourceRect = destinationRect,
                        destinationRect = Rect().apply {
                            bottom = destinationRect.top - fragment
                                .requireContext()
                                .dpToPx(5)
                                .toInt()
                        },
                        alignToSource = false,
                        showCloseButton = true,
                        openPanels = true,
                    ) {}
                }
            }
            TooltipStep.TorriTraExpanded -> {
                // Off tablets only.
                if (!fragment.isTablet()) {
                    val sourceRect = Rect()

                    fragment.binding.btnDefinition.getGlobalVisibleRect(sourceRect)

                    val destinationRect = Rect().apply {
                        // The destination's top is the vertical centre of the definition button;
                        // for example, a button from y 400 to 480 gives 440.
                        top = sourceRect.centerY()
                        right = fragment.requireContext().dpToPx(
                            30,
                        ).toInt()
                        left = fragment.requireContext().dpToPx(
                            30,
                        ).toInt()
                    }

                    // Only this step and the two before it pass openPanels = true.
                    fragment.viewModel.showTooltipAt(
                        tooltipData = TooltipData(
                            step = step,
                            data = step.create(
                                fragment.requireContext(),
                                fragment.viewModel.languageCode(),
                            ),
                        ),
                        sourceRect = sourceRect,
                        destinationRect = destinationRect,
                        alignToSource = false,
                        showCloseButton = true,
                        openPanels = true,
                    ) {}
                }
            }
            else -> {}
        }
    }
}
