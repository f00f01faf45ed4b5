/*
 * Reads the screen's arguments from the saved state and resends the link on request. The whole
 * view model is handed to resendMessage, which can set statusState and emit on successEvents.
 */
package com.torritra.feature.onboarding.magiclink

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.repository.LoginRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** The screen that waits for the sign-in link sent to [args]' email; the link can be sent again. */
@HiltViewModel
class CheckEmailViewModel @Inject constructor(
    val repository: LoginRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    val args = CheckEmailFragmentArgs.fromSavedStateHandle(savedStateHandle)

    /**
     * Starts as null, so no status shows until something reports one.
     */
    val statusState = MutableStateFlow<DataResource.Status?>(null)
    val successEvents = mutableEventFlow<Unit>()

    fun resend() {
        viewModelScope.launch { resendMessage(this@CheckEmailViewModel) }
    }
}
