/*
 * Renders one meaning-state update into the token popup. It toggles sections, fills the title,
 * level and status controls, wires click listeners and, when asked, moves the card near the
 * selected text. The input pairs a possibly null state with an owned-language flag; that flag
 * swaps the status and action controls for a compact progress view. TagsResult shows hints, status
 * and notes, while GrammarTagsResult and NewTermResult show the meaning input and the two action
 * buttons. Layout also depends on the popup's controller type, the collapsed or expanded view
 * state and view-model flags read at bind time.
 */
package com.torritra.core.token

import android.util.DisplayMetrics
import android.view.View
import com.torritra.core.common.util.LanguageUtils
import com.torritra.core.token.FragmentClickListener
import com.torritra.core.token.FragmentActionListener
import com.torritra.feature.review.StatusUtils as StatusViews
import com.torritra.core.ui.ViewExtensions
import com.torritra.core.token.StatusIconClickListener
import com.torritra.core.token.StatusTextClickListener
import com.torritra.feature.vocabulary.StatusResolver as StatusCalculator
import com.torritra.core.model.onboarding.TooltipStep
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.token.TokenControllerType
import com.torritra.core.model.token.TagsResult
import com.torritra.core.model.token.GrammarTagsResult
import com.torritra.core.model.token.NewWordOrPhraseState as NewTermResult
import com.torritra.core.model.token.TokenMeaningState
import com.torritra.core.ui.FragmentHelper
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

/**
 * Holds no state beyond the fragment; everything is read from the fragment's binding and view
 * model when bind runs.
 */
internal class TokenMeaningStateBinder(private val fragment: TokenFragment) {
    fun bind(
        pair: kotlin.Pair<TokenMeaningState?, Boolean>,
    ) {
        val (meaningState, isOwnedLanguage) = pair
        // A null state is skipped without touching any view, so the previous content stays shown.
        meaningState ?: return

        val binding = fragment.binding
        // Owned languages use only the compact progress view; later steps reveal status or action
        // controls only when the language is not owned.
        if (isOwnedLanguage) {
            ViewExtensions.visible(binding.learnProgressCompact)
            ViewExtensions.gone(binding.btnStatus)
            ViewExtensions.gone(binding.tvStatus)
            ViewExtensions.gone(binding.layoutActions)
        } else {
            // Here only the compact view is hidden; the status block further down decides whether
            // the status or action controls appear.
            ViewExtensions.gone(binding.learnProgressCompact)
        }

        binding.clickArea.setOnClickListener(ClickAreaListener(fragment))
        // Header and list are hidden only when no meaning has text and the state is not a
        // TagsResult; e.g. meanings ["", ""] in a NewTermResult hides them, while a TagsResult
        // always shows them.
        if (meaningState.meanings.filterNot { it.isEmpty() }.isEmpty() && meaningState !is TagsResult) {
            ViewExtensions.gone(binding.tvMeaningsHeader)
            ViewExtensions.gone(binding.rvMeanings)
        } else {
            ViewExtensions.visible(binding.tvMeaningsHeader)
            ViewExtensions.visible(binding.rvMeanings)
        }
        // Level is stored zero-based and shown one-based: level 0 displays "1".
        val statusCode = (meaningState.level + 1).toString()
        binding.tvLevel.text = statusCode
        // Only the four listed controller types change the divider and labels; any other type
        // leaves them as they were.
        when {
            fragment.viewModel.popupArgs.tokenPopupData.tokenControllerType == TokenControllerType.Lesson ||
                fragment.viewModel.popupArgs.tokenPopupData.tokenControllerType == TokenControllerType.LessonExpanded -> {
                // In lessons the divider shows only while the start label is hidden; otherwise it
                // is INVISIBLE, so it still keeps its space.
                if (!ViewExtensions.isVisible(binding.tvStartLabel)) {
                    binding.viewDivider.visibility = View.VISIBLE
                } else {
                    binding.viewDivider.visibility = View.INVISIBLE
                }
                ViewExtensions.visible(binding.tvEndLabel)
            }

            fragment.viewModel.popupArgs.tokenPopupData.tokenControllerType == TokenControllerType.Vocabulary ||
                fragment.viewModel.popupArgs.tokenPopupData.tokenControllerType == TokenControllerType.Review -> {
                ViewExtensions.gone(binding.viewDivider)
                ViewExtensions.gone(binding.tvStartLabel)
                ViewExtensions.gone(binding.tvEndLabel)
            }
        }

        // Which input and hint controls show depends on the state kind; phrases and new terms hide
        // the labels and divider again, overriding the controller-type step above.
        when (meaningState) {
            is TagsResult -> {
                // With no hints, a TagsResult falls back to the same input layout used for grammar
                // tags and new terms.
                if (meaningState.hints.isEmpty()) {
                    ViewExtensions.visible(binding.inputMeaning)
                    binding.inputMeaning.setBoxStrokeColorStateList(
                        ContextCompat.getColorStateList(fragment.requireContext(), 2131099789)!!,
                    )
                    ViewExtensions.gone(binding.tvHintsHeader)
                    ViewExtensions.gone(binding.rvHints)
                    ViewExtensions.gone(binding.tvAddMeaning)
                    ViewExtensions.visible(binding.layoutMeaningInput)
                } else {
                    ViewExtensions.visible(binding.tvHintsHeader)
                    ViewExtensions.visible(binding.rvHints)
                    // While a meaning is being edited, the input and add-meaning views stay as
                    // they are; otherwise the add-meaning view replaces the input.
                    if (!fragment.viewModel.isEditingMeaning.value) {
                        ViewExtensions.visible(binding.tvAddMeaning)
                        ViewExtensions.gone(binding.layoutMeaningInput)
                        ViewExtensions.gone(binding.inputMeaning)
                    }
                }
                // Phrases hide the start and end labels and the divider whatever the controller
                // type.
                if (meaningState.isPhrase) {
                    ViewExtensions.gone(binding.tvStartLabel)
                    ViewExtensions.gone(binding.viewDivider)
                    ViewExtensions.gone(binding.tvEndLabel)
                }

                // Both progress views get the status, whichever of them is currently visible.
                binding.learnProgress.setStatus(meaningState.status, meaningState.extendedStatus)
                binding.learnProgressCompact.setStatus(meaningState.status, meaningState.extendedStatus)
            }

            is GrammarTagsResult, is NewTermResult -> {
                ViewExtensions.visible(binding.inputMeaning)
                binding.inputMeaning.setBoxStrokeColorStateList(
                    ContextCompat.getColorStateList(fragment.requireContext(), 2131099789)!!,
                )
                ViewExtensions.gone(binding.tvHintsHeader)
                ViewExtensions.gone(binding.rvHints)
                ViewExtensions.gone(binding.tvAddMeaning)
                ViewExtensions.visible(binding.layoutMeaningInput)
                if (meaningState is NewTermResult) {
                    ViewExtensions.gone(binding.tvStartLabel)
                    ViewExtensions.gone(binding.viewDivider)
                    ViewExtensions.gone(binding.tvEndLabel)
                    // An empty label clears any tag a previous bind left on these reused views.
                    binding.learnProgress.setLabel("")
                    binding.learnProgressCompact.setLabel("")
                }
                if (meaningState is GrammarTagsResult) {
                    val tag = meaningState.tag
                    binding.learnProgress.setLabel(tag)
                    binding.learnProgressCompact.setLabel(tag)
                }
            }
        }
        // The title uses the hints when there are any and falls back to the meanings otherwise.
        val title = LanguageUtils.formatTitle(
            meaningState.term,
            meaningState.reading,
            meaningState.hints.ifEmpty { meaningState.meanings }
        )
        binding.tvTitle.text = title

        // titleView is the actions row, ariaTitleView the status icon button and
        // ariaTitleViewStatic the status text; each branch below stores its chosen control in
        // fragment.titleView.
        val titleView = binding.layoutActions
        val ariaTitleView = binding.btnStatus
        val ariaTitleViewStatic = binding.tvStatus
        when (meaningState) {
            is TagsResult -> {
                // The combined code of status and extended status chooses between the icon and the
                // text below.
                val tags =
                    StatusCalculator.combinedStatus(meaningState.status, meaningState.extendedStatus)

                // Status controls take the actions row's place: gone for owned languages,
                // invisible with its space kept otherwise.
                if (isOwnedLanguage) {
                    ViewExtensions.gone(titleView)
                } else {
                    ViewExtensions.invisible(titleView)
                }

                // Ignored and Known use the icon button, and every other combined status uses the
                // text view; this code reveals either one only in the collapsed state for a
                // language that is not owned.
                if (tags == CardStatus.Ignored.value || tags == CardStatus.Known.value) {
                    ViewExtensions.gone(ariaTitleViewStatic)
                    if (fragment.viewModel.viewState.value == TokenViewState.Collapsed && !isOwnedLanguage) {
                        ViewExtensions.visible(ariaTitleView)
                    }
                    StatusViews.setStatusIcon(fragment.requireContext(), tags, ariaTitleView)
                    fragment.titleView = ariaTitleView
                    ariaTitleView.setOnClickListener(StatusIconClickListener(fragment, meaningState))
                } else {
                    ViewExtensions.gone(ariaTitleView)
                    if (fragment.viewModel.viewState.value == TokenViewState.Collapsed && !isOwnedLanguage) {
                        ViewExtensions.visible(ariaTitleViewStatic)
                    }
                    StatusViews.setStatusText(tags, ariaTitleViewStatic)
                    fragment.titleView = ariaTitleViewStatic
                    ariaTitleViewStatic.setOnClickListener(StatusTextClickListener(fragment, meaningState))
                }
                // Tint and activation apply to both status views, not only the one chosen above.
                StatusViews.setTint(
                    ariaTitleViewStatic,
                    ViewExtensions.colorFromAttr(
                        fragment.requireContext(),
                        StatusViews.statusColorAttr(meaningState.status, meaningState.extendedStatus)
                    )
                )
                ariaTitleViewStatic.isActivated = true
                StatusViews.setTint(
                    ariaTitleView,
                    ViewExtensions.colorFromAttr(
                        fragment.requireContext(),
                        StatusViews.statusColorAttr(meaningState.status, meaningState.extendedStatus)
                    )
                )
                ariaTitleView.isActivated = true

                // Notes are refreshed only while the notes field lacks focus, so an update
                // arriving during typing does not overwrite the text.
                if (!fragment.binding.etNotes.hasFocus()) {
                    fragment.binding.etNotes.setText(meaningState.notes)
                }
            }

            is GrammarTagsResult, is NewTermResult -> {
                ViewExtensions.gone(ariaTitleViewStatic)
                ViewExtensions.gone(ariaTitleView)
                // The actions row is revealed only when collapsed for a language that is not
                // owned; in the expanded state it is made invisible just below.
                if (fragment.viewModel.viewState.value == TokenViewState.Collapsed && !isOwnedLanguage) {
                    ViewExtensions.visible(titleView)
                }
                // Both action listeners are replaced on every bind.
                binding.btnPrimaryAction.setOnClickListener(FragmentClickListener(4, fragment))
                binding.btnSecondaryAction.setOnClickListener(FragmentActionListener(4, fragment))
                fragment.titleView = titleView
                if (fragment.viewModel.viewState.value == TokenViewState.Expanded) {
                    ViewExtensions.invisible(titleView)
                }
            }
        }

        // Extras are hidden only when all three hold: a NewTermResult at level 0 with no related
        // items hides them, but the same state at level 1 shows them.
        if (meaningState.level == 0 &&
            fragment.viewModel.relatedItems.value.isEmpty() &&
            meaningState !is TagsResult
        ) {
            ViewExtensions.gone(binding.layoutExtras)
        } else {
            ViewExtensions.visible(binding.layoutExtras)
        }

        // Repositioning runs once per request: the flag is cleared at the end, so later updates
        // leave the card where it is until the flag is set again.
        if (fragment.viewModel.shouldUpdatePosition.value) {
            val displaymetrics = DisplayMetrics()
            fragment.requireActivity().windowManager.defaultDisplay.getMetrics(displaymetrics)
            val screenHeight = displaymetrics.heightPixels
            // measuredHeight is the card's last measured height and is 0 before the first measure
            // pass.
            val titleHeight = fragment.binding.cardContainer.measuredHeight

            // Above the selection when it lies in the lower half of the screen, below it otherwise
            val offset = if (fragment.selectionEnd > screenHeight / 2) {
                // In the lower half the card goes 60dp above the selection start, less its own
                // height; e.g. start 1500, card 400, 60dp = 180px gives 920.
                val offset = (
                    fragment.selectionStart -
                        titleHeight -
                        ViewExtensions.dpToPx(fragment.requireContext(), 60).toInt()
                    )
                // A negative result, or one below selectedIndex, falls back to a 32dp top margin.
                if (offset < 0 || offset < fragment.selectedIndex) {
                    ViewExtensions.dpToPx(fragment.requireContext(), 32).toInt()
                } else {
                    offset
                }
            } else {
                // In the upper half the card goes 60dp below the selection end. If its bottom
                // would pass 32dp above the screen bottom, it is pinned at screen - height - 60dp:
                // end 1200, card 1100, screen 2400, 180px per 60dp gives 1380 + 1100 > 2304, so
                // 1120.
                val offset = fragment.selectionEnd + ViewExtensions.dpToPx(fragment.requireContext(), 60).toInt()
                if (offset + titleHeight > screenHeight - ViewExtensions.dpToPx(fragment.requireContext(), 32).toInt()) {
                    screenHeight - titleHeight - ViewExtensions.dpToPx(fragment.requireContext(), 60).toInt()
                } else {
                    offset
                }
            }
            // The same top margin goes to backgroundView and cardContainer in the end,
            // endWithAttachment and start sets; a missing constraint set is skipped by the safe
            // calls.
            val constraintSet = binding.motionLayout.getConstraintSet(R.id.end)
            val binding = fragment.binding
            constraintSet?.setMargin(binding.backgroundView.id, ConstraintSet.TOP, offset)
            constraintSet?.setMargin(binding.cardContainer.id, ConstraintSet.TOP, offset)
            binding.motionLayout.getConstraintSet(R.id.endWithAttachment)
                ?.setMargin(binding.backgroundView.id, ConstraintSet.TOP, offset)
            binding.motionLayout.getConstraintSet(R.id.endWithAttachment)
                ?.setMargin(binding.cardContainer.id, ConstraintSet.TOP, offset)
            binding.motionLayout.getConstraintSet(R.id.start)
                ?.setMargin(binding.backgroundView.id, ConstraintSet.TOP, offset)
            binding.motionLayout.getConstraintSet(R.id.start)
                ?.setMargin(binding.cardContainer.id, ConstraintSet.TOP, offset)
            // startFromTop places both views 300dp lower than the other sets.
            binding.motionLayout.getConstraintSet(R.id.startFromTop)
                ?.setMargin(binding.backgroundView.id, ConstraintSet.TOP, offset + ViewExtensions.dpToPx(fragment.requireContext(), 300).toInt())
            binding.motionLayout.getConstraintSet(R.id.startFromTop)
                ?.setMargin(binding.cardContainer.id, ConstraintSet.TOP, offset + ViewExtensions.dpToPx(fragment.requireContext(), 300).toInt())
            fragment.viewModel.shouldUpdatePosition.value = false
        }
        // In the lesson view, the tooltip and extras are hidden unless the TorriTraExpanded tooltip
        // step is active.
        if (!fragment.viewModel.isTooltipStepActive(TooltipStep.TorriTraExpanded) &&
            fragment.viewModel.popupArgs.tokenPopupData.tokenControllerType == TokenControllerType.Lesson
        ) {
            // This runs after the extras block above, so in Lesson mode it overrides any visible
            // state set there.
            ViewExtensions.gone(binding.tooltipView)
            ViewExtensions.gone(binding.layoutExtras)
        }
        // Tutorials are requested on every bind in non-wide layouts, after all views are set.
        if (!FragmentHelper.isWideLayout(fragment)) {
            fragment.viewModel.showTutorials()
        }
    }
}
