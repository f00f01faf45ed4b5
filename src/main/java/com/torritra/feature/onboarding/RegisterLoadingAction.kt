/*
 * Sets the shared register status to LOADING before the email registration request runs, called
 * from the flow's onStart.
 */
package com.torritra.feature.onboarding

import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.flow.FlowCollector

internal class RegisterLoadingAction(private val viewModel: AuthenticationViewModel) { suspend operator fun invoke(`$this$onStart`: FlowCollector<DataResource<Boolean>>) { viewModel.registerStatus.value = DataResource.Status.LOADING } }
