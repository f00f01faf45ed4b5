/*
 * Builds a flow that runs the loading action before the register request and collects every result
 * into the view model through RegisterGoogleCollector.
 */
package com.torritra.feature.onboarding

import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart

internal suspend fun AuthenticationViewModel.registerGoogleAccount(
    token: String,
    username: String,
    email: String,
    language: String,
) = flow {
    GoogleRegisterRequest(this@registerGoogleAccount, token, email, username, language).invoke(this)
}
    .onStart { GoogleRegisterLoadingAction(this@registerGoogleAccount).invoke(this) }
    .collect(RegisterGoogleCollector(this))
