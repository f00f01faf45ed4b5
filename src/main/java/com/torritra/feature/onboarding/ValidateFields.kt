package com.torritra.feature.onboarding

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

internal suspend fun AuthenticationViewModel.validateFieldsDelayed(
    username: String,
    email: String,
) {
    // Waits briefly before asking the server to validate the fields
    delay(500)
    // A null result leaves the previous validation state unchanged.
    profileRepository.validateRegistration(
        username = username,
        email = email,
    )
        ?.let { result -> validationState.update { result } }
}
