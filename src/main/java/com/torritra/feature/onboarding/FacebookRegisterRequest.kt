/*
 * Calls the repository's Facebook registration and emits the single DataResource it returns into
 * the enclosing flow. The caller's collector, not this class, interprets that result.
 */
package com.torritra.feature.onboarding

import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.flow.FlowCollector

internal class FacebookRegisterRequest(
    private val viewModel: AuthenticationViewModel,
    private val accessToken: String?,
    private val email: String?,
    private val lastName: String?,
    private val locale: String?
) {
    suspend operator fun invoke(`$this$flow`: FlowCollector<DataResource<Boolean>>) {
        `$this$flow`.emit(viewModel.repository.registerFacebook(accessToken, email, locale))
    }
}
