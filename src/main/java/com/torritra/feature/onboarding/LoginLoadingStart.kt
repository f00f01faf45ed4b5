package com.torritra.feature.onboarding

import com.torritra.core.data.domain.DataResource

/**
 * Marks login status as loading when login flow starts.
 */
internal fun AuthenticationViewModel.setLoginLoading() {
    // Set before the repository call so observers see loading first.
    loginStatus.value = DataResource.Status.LOADING
}
