/*
 * loginWithCode calls this from onStart, before the request runs.
 */
package com.torritra.feature.onboarding

import com.torritra.core.data.domain.DataResource

internal fun AuthenticationViewModel.setLoadingStatus() {
    statusFlow.value = DataResource.Status.LOADING
}
