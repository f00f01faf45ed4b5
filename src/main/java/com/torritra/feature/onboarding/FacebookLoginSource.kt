/*
 * Asks the repository for a Facebook login with the token and emits that single result into the
 * collector, which facebookLoginFlow passes in from its flow builder.
 */
package com.torritra.feature.onboarding

import com.torritra.core.data.domain.DataResource
import com.torritra.core.model.user.Login
import kotlinx.coroutines.flow.FlowCollector

/**
 * Creates the upstream Facebook login flow source.
 */
internal suspend fun AuthenticationViewModel.collectFacebookLogin(
    collector: FlowCollector<DataResource<Login>>,
    token: String,
) {
    val resource = repository.loginFacebook(token)
    collector.emit(resource)
}
