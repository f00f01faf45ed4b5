/*
 * Turns each validation result into a RegistrationErrorState of string resources, reading only the
 * first server message per field, with 0 meaning no error.
 */
package com.torritra.feature.onboarding

import com.torritra.core.network.result.ResultRegistrationValidation
import kotlinx.coroutines.flow.FlowCollector
import registration.RegistrationErrorState

internal class RegistrationErrorMapper(
    private val downstream: FlowCollector<RegistrationErrorState>,
) : FlowCollector<ResultRegistrationValidation> {

    override suspend fun emit(value: ResultRegistrationValidation) {
        // Matching is by substring, so any unmatched or missing first message maps to
        // R.string.username_taken.
        val usernameError = value.username?.let { validation ->
            val message = validation.message.firstOrNull().orEmpty()
            when {
                "This username is already taken" in message ->
                    R.string.username_taken
                "The username must have 2 or more symbols" in message ->
                    R.string.username_short
                else -> R.string.username_taken
            }
        } ?: 0
        // The email field follows the same rule: only the invalid-address text yields
        // email_invalid, and everything else yields email_taken.
        val emailError = value.email?.let { validation ->
            val message = validation.message.firstOrNull().orEmpty()
            when {
                "Enter a valid email address" in message -> R.string.email_invalid
                "It looks like you already have an account with this email" in message ->
                    R.string.email_taken
                else -> R.string.email_taken
            }
        } ?: 0
        // Example: a null username and the email message "Enter a valid email address." emit (0,
        // R.string.email_invalid, 2).
        downstream.emit(RegistrationErrorState(usernameError, emailError, 2))
    }
}
