/*
 * Sends a login email request through the view model's repository in a one-element flow. It marks
 * the status LOADING before the call, then copies the result's status and fires success or failure
 * events.
 */
package com.torritra.feature.onboarding.magiclink

import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.domain.isError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart

suspend fun CoroutineScope.requestEmailLogin(viewModel: EmailLoginViewModel, email: String) {
    flow { emit(viewModel.repository.requestEmailLogin(email)) }
        .onStart { viewModel.statusState.value = DataResource.Status.LOADING }
        .collectLatest {
            viewModel.statusState.value = it.status
            // Null data fires neither event here; only the error check below can then report
            // failure.
            when {
                it.data == true -> viewModel.successEvents.emit(Unit)
                it.data == false -> viewModel.failureEvents.emit(Unit)
            }
            if (it.isError()) {
                viewModel.failureEvents.emit(Unit)
            }
        }
}
