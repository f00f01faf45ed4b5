/*
 * Forwards the token, email, last name and locale to the repository's Google registration and
 * emits the one DataResource it returns into the enclosing flow builder.
 */
package com.torritra.feature.onboarding

import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.flow.FlowCollector

internal class GoogleRegisterRequest(
    private val viewModel: AuthenticationViewModel,
    private val accessToken: String?,
    private val email: String?,
    private val lastName: String?,
    private val locale: String?
) {
    suspend operator fun invoke(`$this$flow`: FlowCollector<DataResource<Boolean>>) {
        `$this$flow`.emit(viewModel.repository.registerGoogle(accessToken, email, lastName, locale))
    }
}
