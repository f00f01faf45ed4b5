/*
 * On click, opens a token popup for one TagsResult by passing its word with TokenType.CardType to
 * the result view model's showTokenPopup.
 */
package com.torritra.feature.review.activities

import android.view.View
import com.torritra.core.model.token.TokenType
import com.torritra.core.token.TokenPopupData
import com.torritra.feature.review.TagsResult

class ShowTokenPopupClickListener(
    private val fragment: ReviewActivityResultFragment,
    private val result: TagsResult,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.resultViewModel.showTokenPopup(TokenPopupData(result.word, TokenType.CardType))
    }
}
