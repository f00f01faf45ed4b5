/*
 * Exposes sign-in, sign-up, password recovery and onboarding-preference actions as fire-and-forget
 * calls. Each call launches a coroutine in viewModelScope and delegates to a helper function or
 * action class. Results come back through the public state flows, channels and shared flow that
 * the screens collect, and the internal getters give those helpers the same objects under other
 * names. Field validation is debounced by cancelling the previous job. A refused sign-up's error
 * body is parsed into validationState, which registrationErrors is built over.
 */
package com.torritra.feature.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.squareup.moshi.Moshi
import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.repository.LanguageRepository
import com.torritra.core.data.repository.LoginRepository
import com.torritra.core.data.repository.ProfileRepository
import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.model.user.Login
import com.torritra.core.network.result.ResultErrorLogin
import com.torritra.core.network.result.ResultRegistrationValidation
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import registration.RegistrationErrorState
import retrofit2.HttpException

/**
 * Signs the user in (with the code of the email link, a password, Google or Facebook) and up, each
 * step in the pieces beside this file; the repository keeps the login's key. Every sign-in shows
 * in [statusFlow] and [loginFlow], every sign-up in [registerStatus] and [events] (its way: 1 email,
 * 2 Facebook, 3 Google; and whether it went through).
 */
@HiltViewModel
class AuthenticationViewModel @Inject constructor(
    internal val repository: LoginRepository,
    internal val moshi: Moshi,
    internal val profileStore: ProfileStore,
    internal val profileRepository: ProfileRepository,
    internal val languageRepository: LanguageRepository,
    internal val preferences: PreferenceStore,
) : ViewModel() {

    /**
     * Starts null, so collectors can tell that no sign-in has run yet.
     */
    val statusFlow = MutableStateFlow<DataResource.Status?>(null)
    val loginFlow = MutableStateFlow<Login?>(null)
    /**
     * An unlimited channel never suspends a sender, and each error is delivered to only one
     * receiver, once.
     */
    val loginErrorChannel = Channel<ResultErrorLogin>(Channel.UNLIMITED)
    /**
     * These getters return the same instances as the public fields, not copies.
     */
    internal val loginStatus get() = statusFlow
    internal val loginData get() = loginFlow
    internal val loginErrorEvents get() = loginErrorChannel
    internal val userSettings get() = preferences

    val registerStatus = MutableStateFlow<DataResource.Status?>(null)
    /**
     * With extraBufferCapacity 1, tryEmit succeeds even when a subscriber is not ready. With no
     * subscribers at all an emission is dropped, since there is no replay.
     */
    val events = MutableSharedFlow<Pair<Int, Boolean>>(extraBufferCapacity = 1)
    val recoverPasswordChannel = Channel<Int>(Channel.UNLIMITED)
    /** The stored login, as it changes. */
    val loginState = MutableStateFlow<Login?>(null)
    val validationState = MutableStateFlow(ResultRegistrationValidation())
    /**
     * Built over validationState, which handleHttpError replaces whenever an error body parses.
     */
    val registrationErrors: Flow<RegistrationErrorState> = RegistrationErrorFlow(validationState)
    private var validation: Job? = null

    init {
        // The social-login observer starts at construction and runs until the view model is
        // cleared.
        viewModelScope.launch { observeSocialLogin() }
    }

    fun signInWithCode(code: String) {
        viewModelScope.launch { loginWithCode(code) }
    }

    fun signIn(username: String, password: String) {
        viewModelScope.launch { loginFlow(username, password) }
    }

    fun signInWithGoogle(token: String) {
        viewModelScope.launch { loginGoogle(token) }
    }

    fun signInWithFacebook(token: String) {
        viewModelScope.launch { facebookLoginFlow(token) }
    }

    fun register(
        firstName: String?, lastName: String?, email: String?, password: String?, country: String?, language: String?,
        targetLevel: Int?, nativeLanguage: String?, targetLanguage: String?, referralCode: String?, referrer: String?,
    ) {
        viewModelScope.launch {
            RegisterAction(this@AuthenticationViewModel, firstName, lastName, email, password, country, language, targetLevel, nativeLanguage, targetLanguage, referralCode, referrer)()
        }
    }

    fun registerWithGoogle(token: String, username: String, email: String, language: String) {
        viewModelScope.launch { registerGoogleAccount(token, username, email, language) }
    }

    fun registerWithFacebook(accessToken: String?, email: String?, lastName: String?, locale: String?) {
        viewModelScope.launch { FacebookRegisterAction(this@AuthenticationViewModel, accessToken, email, lastName, locale)() }
    }

    fun sendPasswordRecovery(email: String) {
        viewModelScope.launch { recoverPassword(email) }
    }

    /** Asks the server about the fields once the user stops typing. */
    fun validateFields(username: String, email: String) {
        // Cancelling the previous job before launching a new one leaves at most one validation
        // running, so only the latest arguments can finish.
        validation?.cancel()
        validation = viewModelScope.launch { validateFieldsDelayed(username, email) }
    }

    fun updateTopics(languageCode: String, topics: Set<String>) {
        // runCatching swallows any failure, so a failed save leaves no trace in the state flows.
        viewModelScope.launch { runCatching { saveTopics(languageCode, topics) } }
    }

    fun updateLanguageIntensity(languageCode: String, intensity: String) {
        viewModelScope.launch { runCatching { saveLanguageIntensity(languageCode, intensity) } }
    }

    /** A refused sign-up's body holds what the server found wrong with the fields. */
    internal fun handleHttpError(error: HttpException) {
        // With no response or no error body, the method returns and validationState keeps its
        // value.
        val body = error.response()?.errorBody()?.string() ?: return
        // A body that fails to parse, or that parses to null, is ignored.
        runCatching { moshi.adapter(ResultRegistrationValidation::class.java).fromJson(body) }.getOrNull()
            ?.let { validationState.value = it }
    }
}
