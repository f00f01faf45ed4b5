package com.torritra.feature.onboarding

import com.torritra.core.data.domain.DataResource

/**
 * Marks Facebook login status as loading when login flow starts.
 */
internal fun AuthenticationViewModel.setFacebookLoginLoading() {
    // Shares loginStatus with password login, so both show one state.
    loginStatus.value = DataResource.Status.LOADING
}
