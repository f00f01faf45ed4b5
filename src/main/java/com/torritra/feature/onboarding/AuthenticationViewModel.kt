package com.torritra.feature.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.squareup.moshi.Moshi
import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.repository.LoginRepository
import com.torritra.core.model.user.Login
import com.torritra.core.network.result.ResultErrorLogin
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Signs the user in with the code of the email link (its steps are the pieces beside this file);
 * the repository keeps the login's key. Sign-in with a password, Google or Facebook is not built.
 */
@HiltViewModel
class AuthenticationViewModel @Inject constructor(
    internal val repository: LoginRepository,
    internal val moshi: Moshi,
) : ViewModel() {

    val statusFlow = MutableStateFlow<DataResource.Status?>(null)
    val loginFlow = MutableStateFlow<Login?>(null)
    val loginErrorChannel = Channel<ResultErrorLogin>(Channel.UNLIMITED)

    fun signInWithCode(code: String) {
        viewModelScope.launch { loginWithCode(code) }
    }
}
