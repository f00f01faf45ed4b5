/*
 * Resends the email to the address in the view model's args, marking status LOADING before the
 * repository call and copying the result's status after.
 */
package com.torritra.feature.onboarding.magiclink

import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart

suspend fun CoroutineScope.resendMessage(viewModel: CheckEmailViewModel) {
    flow { emit(viewModel.repository.resendEmail(viewModel.args.email)) }
        .onStart { viewModel.statusState.value = DataResource.Status.LOADING }
        .collectLatest {
            viewModel.statusState.value = it.status
            // Only true data fires a success event; false, null or error results just update the
            // status.
            if (it.data == true) {
                viewModel.successEvents.emit(Unit)
            }
        }
}
