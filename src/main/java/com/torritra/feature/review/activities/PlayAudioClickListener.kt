/*
 * On click, plays the word of one TagsResult through the review view model, in the result view
 * model's learning language.
 */
package com.torritra.feature.review.activities

import android.view.View
import com.torritra.feature.review.TagsResult

class PlayAudioClickListener(
    private val fragment: ReviewActivityResultFragment,
    private val result: TagsResult,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.reviewViewModel.play(
            fragment.resultViewModel.languageSettings.languageCode,
            result.word,
            true,
        )
    }
}
