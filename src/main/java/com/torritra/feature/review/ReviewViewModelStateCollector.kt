/*
 * Private collector that subscribes to currentIndex and suspends for as long as that flow runs.
 */
package com.torritra.feature.review

import kotlinx.coroutines.flow.collectLatest

private suspend fun ReviewViewModel.collectState() {
    currentIndex.collectLatest { state ->
    }
}
