/*
 * Starts a code login, sets the loading status before the request runs, then hands each result to
 * handleLoginWithCodeResult.
 */
package com.torritra.feature.onboarding

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart

internal suspend fun AuthenticationViewModel.loginWithCode(code: String) {
    loginWithCodeRequest(code)
        .onStart { setLoadingStatus() }
        .collectLatest { resource -> handleLoginWithCodeResult(resource) }
}
