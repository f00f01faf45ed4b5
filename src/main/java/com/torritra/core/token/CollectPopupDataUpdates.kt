/*
 * Routes controller popup data: new word or phrase data goes to the view model and its user status
 * flags onto the fragment, while other token types may close the lesson popup, depending on a
 * stored preference.
 */
package com.torritra.core.token

import com.torritra.core.model.token.TokenControllerType
import com.torritra.core.model.token.TokenType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first

internal suspend fun CoroutineScope.collectPopupDataUpdates(
    thisD: TokenFragment,
) {
    thisD.viewModel.controller.popupDataUpdates().collectLatest {
        if (it.tokenType == TokenType.NewWordOrPhraseType) {
            thisD.viewModel.setPopupData(it)
            thisD.unknownStatusByUser = it.unknownStatusByUser
            thisD.knownStatusByUser = it.knownStatusByUser
        } else {
            // first() reads the preference's current value once rather than following it.
            val shouldHide = thisD.preferenceStore.popupPreference().first()
            if (shouldHide) {
                // Both lesson controller types close the popup the same way; other controller
                // types are left unchanged.
                if (thisD.viewModel.popupState.popupData.controllerType == TokenControllerType.Lesson) {
                    thisD.viewModel.updateLessonPopup(false)
                } else if (thisD.viewModel.popupState.popupData.controllerType == TokenControllerType.LessonExpanded) {
                    thisD.viewModel.updateLessonPopup(false)
                }
            }
        }
    }
}
