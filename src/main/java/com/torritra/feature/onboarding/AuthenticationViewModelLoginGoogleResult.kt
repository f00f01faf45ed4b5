package com.torritra.feature.onboarding

import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.domain.isError
import com.torritra.core.model.user.Login
import retrofit2.HttpException

internal suspend fun AuthenticationViewModel.handleLoginGoogleResult(result: DataResource<Login>) {
    // Status is set first and always. Login data is stored only when present. HTTP errors are
    // dropped without a message.
    statusFlow.value = result.status

    result.data?.let { loginData ->
        loginFlow.value = loginData
    }

    if (result.isError) {
        (result.exception as? HttpException)?.let {
            // HTTP errors from Google login are not surfaced to the user
        }
    }
}
