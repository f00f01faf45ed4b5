/*
 * Builds a cold flow for username/password login, sets the status to LOADING before the request,
 * then passes each emitted result to handleLoginResult.
 */
package com.torritra.feature.onboarding

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart

/**
 * Runs the login upstream flow and forwards result updates to handler.
 */
internal suspend fun AuthenticationViewModel.loginFlow(
    username: String,
    password: String,
) {
    // onStart runs before this block, so LOADING is published before the repository call begins.
    flow {
        collectLogin(
            collector = this,
            username = username,
            password = password,
        )
    }
        .onStart { setLoginLoading() }
        .collectLatest { resource ->
            handleLoginResult(resource)
        }
}
