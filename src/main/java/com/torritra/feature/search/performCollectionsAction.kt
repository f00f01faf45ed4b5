package com.torritra.feature.search

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

suspend fun SearchViewModel.performCollectionsAction(
    action: CollectionsAction,
    checkPremium: Boolean,
) {
    // Locked items show a purchase or upgrade prompt instead of opening.
    if (action.isLocked()) {
        viewModelScope.launch {
            showBuyPremiumLesson(action.item().level, action.item().price)
        }
    } else if (action.item().level > 0) {
        val profileData = profileStore.profile().first()
        // Leveled items shared by someone other than the current user need confirmation when
        // checkPremium is set.
        if (!eg.i_2.h(action.item().sharedByName, profileData.username, false) && checkPremium) {
            confirmCollectionsAction.l(action)
        } else {
            openCollectionsAction.l(action)
        }
    } else {
        openCollectionsAction.l(action)
    }
}
