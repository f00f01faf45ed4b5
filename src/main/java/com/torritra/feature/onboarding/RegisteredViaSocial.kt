/*
 * Copies each login value from the profile store into loginState while collecting.
 */
package com.torritra.feature.onboarding

import kotlinx.coroutines.flow.collectLatest

internal suspend fun AuthenticationViewModel.observeSocialLogin() =
    profileStore.loginFlow().collectLatest {
        loginState.value = it
    }
