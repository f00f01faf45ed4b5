/*
 * Relays each true value from enabledUpdates as a Unit on enabledEvents; false values are ignored.
 */
package com.torritra.feature.review

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReviewViewModel.collectEnabled() {
    enabledUpdates.collectLatest { enabled ->
        if (enabled) {
            enabledEvents.tryEmit(Unit)
        }
    }
}
