/*
 * Sets the shared register status to LOADING so observers see progress before the Facebook request
 * emits its result.
 */
package com.torritra.feature.onboarding

import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.flow.FlowCollector

internal class FacebookRegisterLoadingAction(private val viewModel: AuthenticationViewModel) { suspend operator fun invoke(`$this$onStart`: FlowCollector<DataResource<Boolean>>) { viewModel.registerStatus.value = DataResource.Status.LOADING } }
