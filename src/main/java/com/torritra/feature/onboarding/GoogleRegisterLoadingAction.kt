/*
 * Sets the shared register status to LOADING, taking a flow collector so an onStart block can call
 * it.
 */
package com.torritra.feature.onboarding

import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.flow.FlowCollector

internal class GoogleRegisterLoadingAction(private val viewModel: AuthenticationViewModel) { suspend operator fun invoke(`$this$onStart`: FlowCollector<DataResource<Boolean>>) { viewModel.registerStatus.value = DataResource.Status.LOADING } }
