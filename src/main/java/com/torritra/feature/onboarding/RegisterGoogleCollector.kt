/*
 * Applies each registration result to the view model: it always sets the status, sends data as an
 * event when present, and routes HTTP failures to handleHttpError.
 */
package com.torritra.feature.onboarding

import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.domain.isError
import kotlinx.coroutines.flow.FlowCollector
import retrofit2.HttpException

internal class RegisterGoogleCollector(
    private val model: AuthenticationViewModel,
) : FlowCollector<DataResource<Boolean>> {
    override suspend fun emit(value: DataResource<Boolean>) {
        model.registerStatus.value = value.status
        val data = value.data
        if (data != null) {
            model.events.emit(Pair(3, data))
        }
        // Errors that are not an HttpException reach the view model only through the status set
        // above.
        if (value.isError()) {
            val error = value.error
            if (error is HttpException) {
                model.handleHttpError(error)
            }
        }
    }
}
