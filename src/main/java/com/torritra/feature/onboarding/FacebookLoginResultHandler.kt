/*
 * Copies each Facebook login result into the view model: loginStatus always takes the result's
 * status, while loginData changes only when data is present.
 */
package com.torritra.feature.onboarding

import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.domain.isError
import com.torritra.core.model.user.Login
import retrofit2.HttpException

/**
 * Publishes Facebook login status and data changes to flows.
 */
internal suspend fun AuthenticationViewModel.handleFacebookLoginResult(resource: DataResource<Login>) {
    loginStatus.value = resource.status
    // Null data leaves the previous login in place.
    resource.data?.let { login -> loginData.value = login }

    if (resource.isError()) {
        val error = resource.exception as? HttpException
        val fbHasPassword = error != null
    }
}
