package com.torritra.feature.onboarding

import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.domain.isError
import com.torritra.core.model.user.Login
import com.torritra.core.network.result.ResultErrorLogin
import retrofit2.HttpException

/**
 * Publishes login result and parses login error payload from network responses.
 */
internal suspend fun AuthenticationViewModel.handleLoginResult(resource: DataResource<Login>) {
    // Status is published even on error, before any error body is read.
    loginStatus.value = resource.status
    resource.data?.let { login -> loginData.value = login }

    if (resource.isError()) {
        // Only HTTP failures carry an error body; other exceptions skip parsing entirely.
        val error = resource.exception as? HttpException
        error?.response()?.errorBody()?.string()?.let { rawData ->
            try {
                // A null parse result still produces an event, using a default ResultErrorLogin.
                val resultError = moshi.adapter(ResultErrorLogin::class.java)
                    .fromJson(rawData) ?: ResultErrorLogin()
                // Sent only on error; status and data are already published above.
                loginErrorEvents.send(resultError)
            } catch (e: Exception) {
                // Failures while parsing or publishing the error body are ignored
            }
        }
    }
}
