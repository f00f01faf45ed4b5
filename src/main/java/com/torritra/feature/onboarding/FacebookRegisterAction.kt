/*
 * Runs one Facebook registration as a cold flow. The loading step sets the status before the
 * request runs, then the collector copies the repository result into view-model state.
 */
package com.torritra.feature.onboarding

import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart

internal class FacebookRegisterAction(
    private val viewModel: AuthenticationViewModel,
    private val accessToken: String?,
    private val email: String?,
    private val lastName: String?,
    private val locale: String?
) { suspend operator fun invoke() { flow {
        FacebookRegisterRequest(viewModel, accessToken, email, lastName, locale).invoke(this)
    }.onStart {
        FacebookRegisterLoadingAction(viewModel).invoke(this)
    }.collect(FacebookRegisterResultCollector(viewModel)) } }
