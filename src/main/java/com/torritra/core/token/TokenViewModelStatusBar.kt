/*
 * Mirrors the status-bar preference into statusFlow, suspending for as long as the preference flow
 * keeps emitting.
 */
package com.torritra.core.token

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest

internal suspend inline fun TokenViewModel.collectStatusBar(statusFlow: MutableStateFlow<Boolean>) {
    preferenceStore.showStatusBar().collectLatest {
        statusFlow.value = it
    }
}
