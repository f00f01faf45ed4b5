/*
 * Copies each key from profileStore's flow into keyState; suspends until that flow completes.
 */
package com.torritra.core.network.interceptors

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

internal suspend fun PostInterceptor.syncKeyState() {
    profileStore.keyFlow().collectLatest { apiKey ->
        keyState.update { apiKey }
    }
}
