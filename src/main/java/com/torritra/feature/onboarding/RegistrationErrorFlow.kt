/*
 * Wraps the validation StateFlow so that each collector receives its values mapped through
 * RegistrationErrorMapper.
 */
package com.torritra.feature.onboarding

import com.torritra.core.network.result.ResultRegistrationValidation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import registration.RegistrationErrorState

internal class RegistrationErrorFlow(
    private val source: StateFlow<ResultRegistrationValidation>,
) : Flow<RegistrationErrorState> {

    override suspend fun collect(collector: FlowCollector<RegistrationErrorState>) {
        // A StateFlow never completes, so this returns only on cancellation.
        source.collect(RegistrationErrorMapper(collector))
    }
}
