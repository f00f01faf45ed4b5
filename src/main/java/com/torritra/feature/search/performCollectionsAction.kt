/*
 * Routes a collections action to one of three outcomes: a premium purchase prompt for locked
 * items, a confirmation event, or a direct open event.
 */
package com.torritra.feature.search

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

suspend fun SearchViewModel.performCollectionsAction(
    action: CollectionsAction,
    checkPremium: Boolean,
) {
    if (action.isLocked()) {
        // The prompt runs in a separate coroutine, so this function returns without waiting for
        // it.
        viewModelScope.launch {
            showBuyPremiumLesson(action.item().price, action.item().id)
        }
    } else if (action.item().price > 0) {
        val profileData = profileStore.profile().first()
        // Priced items shared by someone other than the current user need confirmation when
        // checkPremium is set.
        if (!action.item().sharedByName.equals(profileData.username, false) && checkPremium) {
            confirmCollectionsAction.tryEmit(action)
        } else {
            openCollectionsAction.tryEmit(action)
        }
    } else {
        openCollectionsAction.tryEmit(action)
    }
}
