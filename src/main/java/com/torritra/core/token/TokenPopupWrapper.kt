package com.torritra.core.token

import androidx.navigation.NavDirections
import com.torritra.R

/** The way to the word popup with its [TokenPopupData], for screens that open it by navigating. */
object TokenPopupWrapper {
    /**
     * The popup starts expanded when [data] asks for it. [behaviorXOffsetDp] is the sheet's
     * sideways offset, which the popup, a sheet as wide as the screen, doesn't take.
     */
    fun wrap(data: TokenPopupData, behaviorXOffsetDp: Int): NavDirections = object : NavDirections {
        override val actionId = R.id.action_to_token_popup
        override val arguments = TokenFragmentArgs(data, 0, data.viewState == TokenViewState.Expanded).toBundle()
    }
}
