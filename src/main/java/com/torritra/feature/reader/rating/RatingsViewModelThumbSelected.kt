/*
 * Invoking it stores the thumb choice as the prompt's yes or no answer.
 */
package com.torritra.feature.reader.rating


class RatingsViewModelThumbSelected(
    delegate: RatingsPopupDelegate,
    thumbIsUp: Boolean,
) {
    private val popupDelegate = delegate
    private val thumbUp = thumbIsUp

    suspend operator fun invoke() {
        popupDelegate.feedbackResponse(thumbUp)
    }
}
