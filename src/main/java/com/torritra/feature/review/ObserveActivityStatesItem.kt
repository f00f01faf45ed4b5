/*
 * Turns one activity-show state into the visibility of the review controls. A null state changes
 * nothing, and a missing mode hides the whole panel. Otherwise each show kind decides which of the
 * answer button, choice pair, action button, message text and next button appear, and which click
 * listeners are attached.
 */
package com.torritra.feature.review

import com.torritra.feature.review.data.ActivityShowState
import com.torritra.feature.review.data.ReviewActivityShow
import com.torritra.core.ui.hide
import com.torritra.core.ui.show

internal fun ReviewFragment.observeActivityStatesItem(state: ActivityShowState?) {
    // A null state leaves every control as it was, including any listeners set by the previous
    // state.
    if (state != null) {
        // Without a current review mode the controls stay hidden
        val mode = viewModel().currentMode() ?: run {
            binding().controls.root.hide()
            return
        }
        binding().controls.root.show()
        // The next button is hidden first, so only SessionComplete and Waiting, which show it
        // again, display it.
        binding().controls.nextButton.hide()
        // The session-complete layout is toggled in its own when, so none of the branches below
        // has to handle it.
        when (state.activityShow) {
            ReviewActivityShow.SessionComplete -> binding().controls.sessionCompleteLayout.show()
            else -> binding().controls.sessionCompleteLayout.hide()
        }
        when (state.activityShow) {
            ReviewActivityShow.TwoButtons -> {
                binding().controls.choiceLayout.hide()
                binding().controls.actionButton.hide()
                binding().controls.messageText.hide()
                binding().controls.answerButton.show()
                // A new listener bound to the current mode replaces the old one each time a
                // TwoButtons state arrives.
                binding().controls.answerButton.setOnClickListener(ReviewModeClickListener(mode, this))
            }

            ReviewActivityShow.ThreeButtons -> {
                binding().controls.choiceLayout.show()
                binding().controls.actionButton.hide()
                binding().controls.messageText.hide()
                binding().controls.answerButton.hide()
                // Both choices get new listeners built from the current mode and this fragment,
                // replacing any set earlier.
                binding().controls.firstChoice.setOnClickListener(ReviewSecondClickListener(mode, this))
                binding().controls.secondChoice.setOnClickListener(ReviewThirdClickListener(mode, this, 0))
            }

            ReviewActivityShow.OneButton -> {
                binding().controls.choiceLayout.hide()
                binding().controls.actionButton.show()
                binding().controls.messageText.hide()
                binding().controls.answerButton.hide()
            }

            // These kinds all hide the answer button, choice layout, action button and message
            // text; Empty below hides the same four.
            ReviewActivityShow.Custom, ReviewActivityShow.DoNotKnow, ReviewActivityShow.SubmitSkipDisabled,
            ReviewActivityShow.SubmitSkipEnabled, ReviewActivityShow.Result, ReviewActivityShow.Nothing -> {
                binding().controls.answerButton.hide()
                binding().controls.choiceLayout.hide()
                binding().controls.actionButton.hide()
                binding().controls.messageText.hide()
            }

            ReviewActivityShow.Empty -> {
                binding().controls.choiceLayout.hide()
                binding().controls.messageText.hide()
                binding().controls.actionButton.hide()
                binding().controls.answerButton.hide()
            }

            ReviewActivityShow.SessionComplete -> {
                binding().controls.messageText.show()
                binding().controls.actionButton.hide()
                binding().controls.choiceLayout.hide()
                binding().controls.answerButton.hide()
                binding().controls.nextButton.show()
                binding().controls.nextButton.isEnabled = true
                binding().controls.nextButton.alpha = 1.0f
                // Enabling the button and restoring full alpha undoes the dimmed, disabled look
                // that a previous Waiting state leaves behind.
                binding().controls.nextButton.setOnClickListener(ReviewClickListener(1, this))
            }

            ReviewActivityShow.Waiting -> {
                binding().controls.choiceLayout.hide()
                binding().controls.messageText.show()
                binding().controls.actionButton.hide()
                binding().controls.answerButton.hide()
                binding().controls.nextButton.show()
                // The next button stays visible but disabled and dimmed to 0.3 until a
                // SessionComplete state enables it again.
                binding().controls.nextButton.isEnabled = false
                binding().controls.nextButton.alpha = 0.3f
            }

            // The next button stays hidden by the reset above, and only the message text is shown.
            ReviewActivityShow.Loading -> {
                binding().controls.choiceLayout.hide()
                binding().controls.actionButton.hide()
                binding().controls.messageText.show()
                binding().controls.answerButton.hide()
            }
        }
    }
}
