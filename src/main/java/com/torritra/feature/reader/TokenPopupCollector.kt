package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest

/**
 * Collects [ReaderPageViewModel.popupFlow] and hands each [ReaderPageViewModel.PopupRequest]
 * to [TokenPopupAction].
 */
internal class TokenPopupCollector(
    private val fragment: ReaderPageFragment,
) {
    suspend fun collect() {
        // collectLatest drops an older request still waiting on the account when a newer tap
        // arrives, so only the latest popup opens.
        fragment.pageViewModel().popupFlow
            .collectLatest(TokenPopupAction(fragment)::emit)
    }
}
