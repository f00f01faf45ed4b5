/*
 * Wraps one repository.loginWithCode call in a cold flow, so the request runs only when collected
 * and emits its single result.
 */
package com.torritra.feature.onboarding

import com.torritra.core.data.domain.DataResource
import com.torritra.core.model.user.Login
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun AuthenticationViewModel.loginWithCodeRequest(code: String): Flow<DataResource<Login>> =
    flow { emit(repository.loginWithCode(code)) }
