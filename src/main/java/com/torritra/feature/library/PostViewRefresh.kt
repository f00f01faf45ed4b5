package com.torritra.feature.library

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import libraryui.RefreshRunnable
import refresh.RefreshHost

// Waits a second, then posts the refresh to the host's view.
suspend fun CoroutineScope.postViewRefresh(holder: RefreshHost) {
    // Posting hands the refresh to the view's message queue, so it runs on the UI thread.
    delay(1000)
    holder.view.post(RefreshRunnable(holder))
}
