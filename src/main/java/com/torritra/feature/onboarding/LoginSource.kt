/*
 * Runs the username/password login through the repository and emits the one resulting resource
 * into the collector from loginFlow.
 */
package com.torritra.feature.onboarding

import com.torritra.core.data.domain.DataResource
import com.torritra.core.model.user.Login
import kotlinx.coroutines.flow.FlowCollector

/**
 * Creates the upstream login flow source.
 */
internal suspend fun AuthenticationViewModel.collectLogin(
    collector: FlowCollector<DataResource<Login>>,
    username: String,
    password: String,
) {
    // Suspends until the repository returns.
    val resource = repository.login(username, password)
    collector.emit(resource)
}
