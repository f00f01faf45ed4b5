/*
 * Builds a cold flow that, once collected, calls repository.register with the sign-up fields and
 * emits its result.
 */
package com.torritra.feature.onboarding

import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun AuthenticationViewModel.registerRequest(
    username: String,
    email: String,
    password: String,
    firstName: String,
    lastName: String,
    language: String,
    birthYear: Int?,
    learningLanguage: String,
    country: String,
    timezone: String,
    source: String,
): Flow<DataResource<Boolean>> = flow {
    // Arguments go by position, so swapping two of the String parameters here would still compile
    // but send the wrong values.
    emit(
        repository.register(
            username,
            email,
            password,
            firstName,
            lastName,
            language,
            birthYear,
            learningLanguage,
            country,
            timezone,
            source,
        )
    )
}
