package com.torritra.feature.onboarding.magiclink

import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.repository.LoginRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** The email sign-in screen: sends the sign-in link to an address, refusing a malformed one. */
@HiltViewModel
class EmailLoginViewModel @Inject constructor(
    val repository: LoginRepository,
) : ViewModel() {

    val statusState = MutableStateFlow<DataResource.Status?>(null)
    val status: StateFlow<DataResource.Status?> = statusState

    val successEvents = mutableEventFlow<Unit>()
    val navigationEvent: SharedFlow<Unit> = successEvents

    val failureEvents = mutableEventFlow<Unit>()
    val errorMessage: SharedFlow<Unit> = failureEvents

    /** A malformed address is refused here and sends nothing; another asks for the link. */
    fun sendLink(email: String) {
        if (!Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            failureEvents.tryEmit(Unit)
            return
        }
        viewModelScope.launch { requestEmailLogin(this@EmailLoginViewModel, email.trim()) }
    }
}
