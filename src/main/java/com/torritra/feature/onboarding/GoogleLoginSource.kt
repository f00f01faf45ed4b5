/*
 * Asks the repository for a Google login with the token and emits that single result into the
 * collector passed in by the caller's flow builder.
 */
package com.torritra.feature.onboarding

import com.torritra.core.data.domain.DataResource
import com.torritra.core.model.user.Login
import kotlinx.coroutines.flow.FlowCollector

/**
 * Creates the upstream Google login flow source.
 */
internal suspend fun AuthenticationViewModel.collectGoogleLogin(
    collector: FlowCollector<DataResource<Login>>,
    token: String,
) {
    val resource = repository.loginGoogle(token)
    collector.emit(resource)
}
