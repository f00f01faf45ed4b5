/*
 * Forwards each status reported through ViewLearnProgress.ProgressListener to the fragment's
 * review view model as a card status update.
 */
package com.torritra.feature.review.activities

import com.torritra.core.token.ViewLearnProgress

class CardStatusListener(private val fragment: ReviewActivityResultFragment) : ViewLearnProgress.ProgressListener {
    override fun onStatusChanged(status: Int) {
        fragment.reviewViewModel.updateCardStatus(status)
    }
}
