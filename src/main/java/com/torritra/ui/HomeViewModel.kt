package com.torritra.ui

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.common.util.whileSubscribedStarted
import com.torritra.core.data.repository.LanguageRepository
import com.torritra.core.data.repository.LocaleRepository
import com.torritra.core.data.repository.ProfileRepository
import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.datastore.UtilStore
import com.torritra.core.model.language.Language
import com.torritra.core.model.language.LanguageToLearn
import com.torritra.core.navigation.NavGraphController
import com.torritra.core.push.PushService
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

/**
 * The home's view model, which MainActivity holds: it fetches the user's languages and account at the start,
 * sets up each active language (its defaults, then the navigator), registers the device for push
 * notifications, and switches the interface language and the active locale. Its steps are the
 * pieces beside this file.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    internal val repository: LanguageRepository,
    internal val userRepository: UtilStore,
    internal val profileRepository: ProfileRepository,
    internal val localeRepository: LocaleRepository,
    internal val preferences: PreferenceStore,
    internal val navigator: NavGraphController,
    private val profileStore: ProfileStore,
    private val pushService: PushService,
) : ViewModel() {

    internal val languageRepository: LanguageRepository get() = repository

    /** True until the user's languages are here (or could not be fetched). */
    internal val loadingState = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = loadingState

    /** The user's languages. */
    val allLanguages: StateFlow<List<Language>> =
        profileStore.profile().transformLatest { allLanguages(this, it) }
            .stateIn(viewModelScope, whileSubscribedStarted, emptyList())

    /** The locales that the user takes meanings in. */
    val locales: StateFlow<List<Locale>> =
        repository.observeActiveLanguage().transformLatest { locales(this, it) }
            .stateIn(viewModelScope, whileSubscribedStarted, emptyList())

    /** The active language as the language selector lists it; null while the user's languages lack it. */
    val activeLanguageToLearn: StateFlow<LanguageToLearn?> =
        combine(allLanguages, profileStore.profile().map { it.language }) { languages, code ->
            findLanguageToLearn(
                languages.map { LanguageToLearn(it.code, it.supported, it.title, it.knownWords, it.dictionaryLocaleActive, it.lastUsed) },
                code,
            )
        }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** The active language while its beta warning is to show, else null. */
    val betaWarning: StateFlow<LanguageToLearn?> =
        combine(activeLanguageToLearn, preferences.betaWarnings()) { language, _ ->
            language?.takeIf { canShowBetaWarningBlock(it.code) }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    init {
        viewModelScope.launch { collectActiveLanguage() }
        viewModelScope.launch {
            // The user's languages are fetched again at each start; load fetches them once more
            // only if that failed.
            fetchLanguages { initialRefresh() }
            fetchLanguages { initialLoad() }
        }
        viewModelScope.launch {
            // A language still in beta (not supported) warns the user until they dismiss it.
            activeLanguageToLearn.filterNotNull().collect { language ->
                val warnings = preferences.betaWarnings().first()
                if (!language.supported && warnings[language.code] == null) {
                    preferences.setBetaLanguageWarning(warnings + (language.code to true))
                }
            }
        }
        viewModelScope.launch {
            // Once a user is signed in, this device's push token is registered for them.
            val profile = profileStore.profile().first { !it.username.isNullOrEmpty() }
            registerFirebase(profile.username.orEmpty(), pushService.token(), profile.email.orEmpty())
        }
        viewModelScope.launch {
            // Each signed-in user's account, with its word limit, is fetched at the start and stored.
            profileStore.keyFlow().filter { it.isNotEmpty() }.distinctUntilChanged().collect {
                try {
                    profileRepository.updateAccount()
                } catch (e: Exception) {
                    Log.w(TAG, "The account could not be fetched", e)
                }
            }
        }
    }

    private suspend fun fetchLanguages(fetch: suspend () -> Unit) {
        try {
            fetch()
        } catch (e: Exception) {
            Log.w(TAG, "The user's languages could not be fetched", e)
            loadingState.setLoading(false)
        }
    }

    /** True while no user is signed in (no key): the app starts with the onboarding's sign-in. */
    suspend fun isSignedOut(): Boolean = profileStore.loginFlow().first().key.isNullOrEmpty()

    /** The user dismissed the beta warning of [languageCode]: it shows no more. */
    fun dismissBetaWarning(languageCode: String) {
        viewModelScope.launch {
            preferences.setBetaLanguageWarning(preferences.betaWarnings().first() + (languageCode to false))
        }
    }

    /** Sets the language that the app's texts and the server's answers are in. */
    fun selectInterfaceLanguage(languageCode: String) = launchUpdate { updateInterfaceLanguage(languageCode) }

    /** Sets the locale that the user takes meanings in. */
    fun selectActiveLocale(languageCode: String) = launchUpdate { updateActiveLocale(languageCode) }

    private fun launchUpdate(update: suspend () -> Unit) = viewModelScope.launch {
        try {
            update()
        } catch (e: Exception) {
            Log.w(TAG, "The profile could not be updated", e)
        }
    }

    private companion object {
        const val TAG = "HomeViewModel"
    }
}

internal fun MutableStateFlow<Boolean>.setLoading(loading: Boolean) {
    value = loading
}
