/*
 * Receives each Facebook registration result and mirrors it into the view model. The status is
 * copied first, then any registration data is saved, and HTTP failures are passed to the shared
 * error handler.
 */
package com.torritra.feature.onboarding

import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.domain.isFailure
import kotlinx.coroutines.flow.FlowCollector
import retrofit2.HttpException

internal class FacebookRegisterResultCollector(
    private val viewModel: AuthenticationViewModel
) : FlowCollector<DataResource<Boolean>> {
    override suspend fun emit(value: DataResource<Boolean>) {
        handleFacebookResult(value)
    }

    suspend fun handleFacebookResult(result: DataResource<Boolean>) {
        viewModel.registerStatus.value = result.status
        // Saving happens only when data is non-null, whatever the status.
        result.data?.let { success ->
            viewModel.userSettings.saveRegistration(2 to success)
        }
        if (result.isFailure) {
            val exception = result.error
            if (exception is HttpException) {
                viewModel.handleHttpError(exception)
            }
        }
    }
}
