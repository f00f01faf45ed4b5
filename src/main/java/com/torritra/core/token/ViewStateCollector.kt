/*
 * Applies each TokenViewState to the fragment's binding. It first runs the MotionLayout transition
 * toward the matching state, then sets button visibility, click handlers and the status and
 * tutorial views. The popup state's controller type and token type decide which content is hidden
 * and which button shows, and phones differ from tablets for Lesson and Vocabulary layouts.
 */
package com.torritra.core.token

import com.torritra.core.model.token.TokenControllerType
import com.torritra.core.model.token.TokenType
import com.torritra.core.ui.hide
import com.torritra.core.ui.show

class ViewStateCollector internal constructor(val fragment: TokenFragment) : suspend (TokenViewState) -> Unit {

    override suspend fun invoke(it: TokenViewState): Unit = with(fragment.binding) {
        // The transition starts only when the layout is not already at the target state, so
        // repeated Expanded emissions don't restart it.
        if (it == TokenViewState.Expanded && motionLayout.currentState != R.id.tokenExpanded) {
            motionLayout.setTransition(R.id.tokenCollapsed, R.id.tokenExpanded)
            motionLayout.transitionToEnd()
            when (fragment.viewModel.popupState.value.controllerType) {
                TokenControllerType.Vocabulary, TokenControllerType.Review -> {
                    expandedContent.hide()
                    // Disables the transition with that fixed id if the layout has one; a null
                    // result from getTransition leaves nothing to change.
                    motionLayout.getTransition(2131428497)?.isEnabled = false
                }
                TokenControllerType.LessonExpanded -> {
                    expandedContent.hide()
                    motionLayout.getTransition(2131428497)?.isEnabled = false
                }
                else -> {}
            }
        } else if (it == TokenViewState.Collapsed && motionLayout.currentState != R.id.tokenCollapsed) {
            motionLayout.setTransition(R.id.tokenExpanded, R.id.tokenCollapsed)
            motionLayout.transitionToEnd()
        }
        // This block runs on every emission, even when no transition was started above.
        when (it) {
            TokenViewState.Expanded -> {
                // Example: Vocabulary with NewWordOrPhraseType shows only the cancel button, and
                // every other combination shows only confirm.
                if (fragment.viewModel.popupState.value.controllerType == TokenControllerType.Vocabulary &&
                    fragment.viewModel.popupState.value.tokenType == TokenType.NewWordOrPhraseType
                ) {
                    confirmButton.hide()
                    cancelButton.show()
                } else {
                    // On phones, a Lesson card gets elevation 4 and square bottom corners, while
                    // its top corners stay as they were.
                    if (!fragment.requireActivity().isTablet && fragment.viewModel.popupState.value.controllerType == TokenControllerType.Lesson) {
                        fragment.binding.cardView.cardElevation = 4f
                        fragment.binding.cardView.shapeAppearanceModel = fragment.binding.cardView.shapeAppearanceModel
                            .toBuilder()
                            .apply {
                                setBottomLeftCornerSize(0f)
                                setBottomRightCornerSize(0f)
                            }
                            .build()
                    }
                    confirmButton.show()
                    cancelButton.hide()
                }
                // Phone Lesson and Vocabulary popups also hide the expanded content and disable
                // the same transition as above.
                if (!fragment.requireActivity().isTablet) {
                    if (fragment.viewModel.popupState.value.controllerType == TokenControllerType.Lesson ||
                        fragment.viewModel.popupState.value.controllerType == TokenControllerType.Vocabulary
                    ) {
                        expandedContent.hide()
                        motionLayout.getTransition(2131428497)?.isEnabled = false
                    }
                }
                fragment.currentStatusView.hide()
                // New listeners are set on each Expanded emission, replacing any earlier ones.
                confirmButton.setOnClickListener(ExpandedClickListener(fragment))
                cancelButton.setOnClickListener(CollapseClickListener(fragment))
                tutorialView.show()
                fragment.viewModel.showExpandedTutorial()
            }
            TokenViewState.Collapsed -> {
                confirmButton.hide()
                cancelButton.hide()
                fragment.currentStatusView.show()
            }
        }
    }
}
