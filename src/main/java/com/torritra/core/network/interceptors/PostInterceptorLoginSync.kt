/*
 * Copies each login value from profileStore's flow into loginState; suspends until that flow
 * completes.
 */
package com.torritra.core.network.interceptors

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

internal suspend fun PostInterceptor.syncLoginState() {
    profileStore.loginFlow().collectLatest { networkLogin ->
        loginState.update { networkLogin }
    }
}
