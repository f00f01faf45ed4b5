/*
 * Forwards each password-recovery result, cancelling handling of an older result when a newer one
 * arrives.
 */
package com.torritra.feature.onboarding

import kotlinx.coroutines.flow.collectLatest

internal suspend fun AuthenticationViewModel.recoverPassword(email: String) {
    repository
        .recoverPassword(email)
        .collectLatest { resource -> handlePasswordRecoveryResult(resource) }
}
