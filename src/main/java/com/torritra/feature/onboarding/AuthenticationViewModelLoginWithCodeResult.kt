/*
 * Turns a code-login result into view model state: status and login data go to their flows, and
 * HTTP error bodies are parsed and sent on loginErrorChannel.
 */
package com.torritra.feature.onboarding

import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.domain.isError
import com.torritra.core.model.user.Login
import com.torritra.core.network.result.ResultErrorLogin
import retrofit2.HttpException

internal suspend fun AuthenticationViewModel.handleLoginWithCodeResult(resource: DataResource<Login>) {
    statusFlow.value = resource.status

    resource.data?.let { loginData ->
        loginFlow.value = loginData
    }

    // Only an HttpException with a response and a readable error body reaches the parser; other
    // failures just update the status.
    if (resource.isError) {
        (resource.exception as? HttpException)?.let { httpException ->
            httpException.response()?.errorBody()?.string()?.let { errorJson ->
                try {
                    val errorData = moshi.adapter<ResultErrorLogin>(ResultErrorLogin::class.java, emptySet(), null)
                        .fromJson(errorJson)
                    // A body that parses to JSON null still sends an empty ResultErrorLogin, so a
                    // listener gets an event either way.
                    loginErrorChannel.send(errorData ?: ResultErrorLogin())
                } catch (e: Exception) {
                    // Unparseable error bodies are ignored
                }
            }
        }

    }
}
