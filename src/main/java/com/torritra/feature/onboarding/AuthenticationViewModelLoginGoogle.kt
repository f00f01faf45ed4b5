/*
 * Runs Google login as a cold flow, sets the loading state before it starts, and passes each
 * emitted result to handleLoginGoogleResult.
 */
package com.torritra.feature.onboarding

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart

internal suspend fun AuthenticationViewModel.loginGoogle(token: String) {
    flow { collectGoogleLogin(this, token) }
        .onStart { setGoogleLoginLoading() }
        .collectLatest { handleLoginGoogleResult(it) }
}
