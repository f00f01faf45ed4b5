/*
 * Applies each email registration result to the view model. The status is copied, a present data
 * flag is saved with the last name and email, and HTTP failures go to the shared handler.
 */
package com.torritra.feature.onboarding

import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.domain.isFailure
import kotlinx.coroutines.flow.FlowCollector
import retrofit2.HttpException

internal class RegisterResultCollector(
    private val viewModel: AuthenticationViewModel,
    private val lastName: String?,
    private val email: String?
) : FlowCollector<DataResource<Boolean>> {
    override suspend fun emit(value: DataResource<Boolean>) {
        handleRegisterResult(value)
    }

    suspend fun handleRegisterResult(result: DataResource<Boolean>) {
        viewModel.registerStatus.value = result.status
        // A null last name or email is saved as an empty string, so the stored triple never holds
        // nulls.
        result.data?.let { success ->
            viewModel.preferences.saveRegistration(Triple(success, lastName ?: "", email ?: ""))
        }
        if (result.isFailure) {
            val exception = result.error
            if (exception is HttpException) {
                viewModel.handleHttpError(exception)
            }
        }
    }
}
