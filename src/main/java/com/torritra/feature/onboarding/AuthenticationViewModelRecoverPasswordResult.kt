/*
 * Sends the recovery data on recoverPasswordChannel, or -1 when the resource has none.
 */
package com.torritra.feature.onboarding

import com.torritra.core.data.domain.DataResource

internal suspend fun AuthenticationViewModel.handlePasswordRecoveryResult(resource: DataResource<Int>) {
    recoverPasswordChannel.send(resource.data ?: -1)
}
