package com.torritra.feature.onboarding

import com.torritra.core.data.domain.DataResource.Status
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart

/**
 * Loading is set on start, before the request flow runs.
 */
internal suspend fun AuthenticationViewModel.registerGoogleAccount(
    token: String,
    username: String,
    email: String,
    language: String,
) = flow {
    emitAll(registerGoogleRequest(token, username, email, language))
}
    .onStart { registerStatus.value = Status.LOADING }
    .collect(RegisterGoogleCollector(this))
