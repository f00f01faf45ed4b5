/*
 * Runs email registration: the form fields become a view-model request flow and LOADING is set
 * first. Each result then goes to a collector that also keeps the last name and email.
 */
package com.torritra.feature.onboarding

import java.util.TimeZone
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart

internal class RegisterAction(
    private val viewModel: AuthenticationViewModel,
    private val firstName: String?,
    private val lastName: String?,
    private val email: String?,
    private val password: String?,
    private val country: String?,
    private val language: String?,
    private val targetLevel: Int?,
    private val nativeLanguage: String?,
    private val targetLanguage: String?,
    private val referralCode: String?,
    private val referrer: String?
) { suspend operator fun invoke() { flow {
        // Email fills both of the first two arguments and null strings become empty. Language
        // falls back to the native language, referrer falls back to the referral code, and the
        // device time zone id is added.
        emitAll(viewModel.registerRequest(email.orEmpty(), email.orEmpty(), password.orEmpty(), firstName.orEmpty(), lastName.orEmpty(), language ?: nativeLanguage.orEmpty(), null, targetLanguage.orEmpty(), country.orEmpty(), TimeZone.getDefault().id, referrer ?: referralCode.orEmpty()))
    }.onStart {
        RegisterLoadingAction(viewModel).invoke(this)
    }.collect(RegisterResultCollector(viewModel, lastName, email)) } }
