package com.torritra.feature.onboarding

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart

/**
 * Runs the Google status step before the request is collected, then handles each emitted result in
 * turn.
 */
internal suspend fun AuthenticationViewModel.loginGoogle(token: String) {
    loginGoogleRequest(token)
        .onStart { loginGoogleStatus() }
        .collectLatest { handleLoginGoogleResult(it) }
}
