/*
 * Follows the user's notices and hands each latest list to storeFirstNotice.
 */
package com.torritra.feature.library

import kotlinx.coroutines.flow.collectLatest

internal suspend fun LibraryViewModel.collectNotices() {
    noticesRepository.notices(userSession.getUserId()).collectLatest {
        this@collectNotices.storeFirstNotice(it)
    }
}
