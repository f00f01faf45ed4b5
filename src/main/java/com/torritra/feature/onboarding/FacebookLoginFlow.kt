package com.torritra.feature.onboarding

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart

/**
 * Runs the Facebook login upstream flow and forwards result updates to handler.
 */
internal suspend fun AuthenticationViewModel.facebookLoginFlow(token: String) {
    // Single emission upstream; collection ends after one result is handled.
    flow {
        collectFacebookLogin(
            collector = this,
            token = token,
        )
    }
        .onStart { setFacebookLoginLoading() }
        .collectLatest { resource ->
            handleFacebookLoginResult(resource)
        }
}
