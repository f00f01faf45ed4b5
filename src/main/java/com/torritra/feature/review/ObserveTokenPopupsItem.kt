/*
 * Opens a token popup for each request. It builds new popup data from only the incoming word and
 * token type, forces the expanded view state and the Review controller type, and navigates through
 * this fragment's navigation controller.
 */
package com.torritra.feature.review

import com.torritra.core.model.token.TokenControllerType
import com.torritra.core.token.TokenPopupData
import com.torritra.core.token.TokenViewState
import com.torritra.core.token.tokenPopupDirections
import androidx.navigation.fragment.NavHostFragment.Companion.findNavController as navController
import com.torritra.core.ui.navigateSafely

internal fun ReviewFragment.observeTokenPopupsItem(data: TokenPopupData) {
    // A fresh popup with default values, only the token fields are carried over
    val directions = tokenPopupDirections(
        TokenPopupData(
            data.word,
            data.tokenType,
            viewState = TokenViewState.Expanded,
            controllerType = TokenControllerType.Review
        ),
        0,
        26
    )
    // The controller is looked up from this fragment, so the popup is opened from the graph that
    // hosts the review screen.
    navController(this).navigateSafely(directions, null)
}
