/*
 * Shows the first notice and then fetches monthly challenges in the background, while an empty
 * list changes nothing and fetches nothing.
 */
package com.torritra.feature.library

import androidx.lifecycle.viewModelScope
import com.torritra.core.model.notification.Notice
import extensions.launchWithLogging

internal fun LibraryViewModel.storeFirstNotice(notices: List<Notice>) {
    notices.firstOrNull()?.let {
        noticeState.value = it
        viewModelScope.launchWithLogging(errorHandler, networkDispatcher, "networkMonthlyChallenges") {
            this@storeFirstNotice.networkMonthlyChallenges()
        }
    }
}
