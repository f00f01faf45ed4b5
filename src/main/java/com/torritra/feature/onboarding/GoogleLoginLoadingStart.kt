package com.torritra.feature.onboarding

import com.torritra.core.data.domain.DataResource

/**
 * Marks Google login status as loading when login flow starts.
 */
internal fun AuthenticationViewModel.setGoogleLoginLoading() {
    // Uses the same loginStatus as the other login paths.
    loginStatus.value = DataResource.Status.LOADING
}
