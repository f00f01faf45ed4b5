package com.torritra.core.session

import com.torritra.core.data.repository.LanguageRepository
import com.torritra.core.data.repository.ProfileRepository
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.model.language.DictionaryLocale
import com.torritra.core.model.language.Language
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.core.model.user.ProfileAccount
import com.torritra.core.model.user.ProfileSettings
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** The signed-in user and the language they learn now, for the view models and controllers. */
interface UserSessionViewModelDelegate {
    /** The active language's code; empty while no profile is stored. */
    val currentLanguageCode: String
    val currentUserId: Int
    /** The active language's code, and each change of it. */
    val currentLanguageFlow: StateFlow<String>
    fun observeProfile(): Flow<Profile>
    suspend fun saveProfile(profile: Profile)
    fun observeAccount(): Flow<ProfileAccount> = emptyFlow()
    suspend fun updateAccount(account: ProfileAccount) {}

    /** Every language as its English name and its code. */
    fun languages(): List<Pair<String, String>> =
        Locale.getISOLanguages().map { Locale(it).getDisplayLanguage(Locale.ENGLISH) to it }

    /** The active language's code. */
    fun currentLanguage(): String = currentLanguageCode

    /** Whether the user's subscription is active; a session that knows none has none. */
    suspend fun isPremium(): Boolean = false

    /** The user's languages with their settings; null while none are fetched. */
    val languages: Flow<List<Language>?> get() = flowOf(null)

    /** The active language of [languages]; null while they hold none of its code. */
    val currentLanguage: StateFlow<Language?> get() = activeLanguageFlow()
    // The move-known tutorial
    fun languageCode(): String = currentLanguageCode
    fun language(): String = currentLanguageCode
    /** The active language with its settings (its pk among them); null while none is fetched. */
    fun activeLanguageFlow(): StateFlow<Language?> = MutableStateFlow(null)
    /** Fetches the user's languages again, after a change made elsewhere. */
    suspend fun updateUser() {}
    fun userId(): Int = currentUserId
    fun currentUserId(): Int = currentUserId
    /** The user's account: their level and how many words they may save. */
    fun accountFlow(): Flow<ProfileAccount>

    // The lesson's vocabulary page
    fun username(): String

    // The reader page
    fun currentUsername(): String = username()
    /** Whether the user's words are unlimited: a paid subscription. */
    suspend fun hasPlus(): Boolean = isPremium()
    /** The signed-in user's key, which the network client sends with each call. */
    suspend fun sessionToken(): String = ""
    suspend fun authToken(): String = sessionToken()
    /** Forgets the signed-in user's key. */
    suspend fun signOut()

    /** The user's account: its level, its word limit and the Google account that it signed in with. */
    val profileAccount: Flow<ProfileAccount> get() = flowOf(ProfileAccount())

    // The library
    fun currentLanguageCode(): String = currentLanguageCode
    fun getUserId(): Int = currentUserId
    /** The active language with its settings; null while the user's languages hold none of its code. */
    fun languageFlow(): StateFlow<Language?> = MutableStateFlow(null)
    /** Gives a profile without a time zone the device's. */
    suspend fun checkTimezone() {}

    // The word popup
    fun getLanguageCode(): String = currentLanguageCode
    fun getSelectedLanguage(): String = currentLanguageCode
    /** The locale that the user takes meanings in: their first dictionary locale. */
    fun locale(): String = Locale.getDefault().language
    fun getSourceLanguage(): String = locale()
    /** The locale that translations of the words are asked in. */
    val courseLanguageCode: String get() = locale()

    // The course page
    val activeLanguage: StateFlow<Language?> get() = activeLanguageFlow()
    val activeLanguageCode: String get() = currentLanguageCode
    /** The locale that the user takes meanings in, as a language. */
    val dictionaryLocaleActive: StateFlow<DictionaryLocale?> get() = MutableStateFlow(DictionaryLocale(locale()))
    suspend fun refreshUser() = updateUser()
    suspend fun updateProfile() = updateUser()
}

/** Reads the session from the profile store, which keeps the active language in the profile. */
@Singleton
class UserSessionViewModelDelegateImpl @Inject constructor(
    private val profileStore: ProfileStore,
    private val coroutineScope: CoroutineScope,
) : UserSessionViewModelDelegate {
    /** The source of [languages] and [currentLanguage], injected after construction. */
    @Inject lateinit var languageRepository: LanguageRepository

    private val profile = profileStore.profile().stateIn(coroutineScope, SharingStarted.Eagerly, Profile())

    override val currentLanguageCode: String get() = profile.value.language
    override val currentUserId: Int get() = profile.value.id
    override val currentLanguageFlow: StateFlow<String> =
        profile.map { it.language }.stateIn(coroutineScope, SharingStarted.Eagerly, profile.value.language)

    override fun observeProfile(): Flow<Profile> = profileStore.profile()

    override suspend fun saveProfile(profile: Profile) = profileStore.updateProfile(profile)
    override fun observeAccount(): Flow<ProfileAccount> = profileStore.observeProfileAccount()
    override suspend fun updateAccount(account: ProfileAccount) = profileStore.updateProfileAccount(account)

    override suspend fun isPremium(): Boolean = profileStore.subscriptionDetails().first().isActive == true

    override val languages: Flow<List<Language>?> get() = languageRepository.observeLanguages()

    private val activeLanguageState by lazy { languageRepository.observeActiveLanguage().stateIn(coroutineScope, SharingStarted.Eagerly, null) }
    override val currentLanguage: StateFlow<Language?> get() = activeLanguageState
    override fun activeLanguageFlow(): StateFlow<Language?> = activeLanguageState
    override suspend fun updateUser() = languageRepository.refresh()
    override fun accountFlow(): Flow<ProfileAccount> = profileStore.observeProfileAccount()

    override fun username(): String = profile.value.username.orEmpty()
    override suspend fun sessionToken(): String = profileStore.keyFlow().first()
    override suspend fun signOut() = profileStore.updateLogin(Login())

    override val profileAccount: Flow<ProfileAccount> get() = profileStore.observeProfileAccount()

    /** Where the time zone is sent, injected after construction. */
    @Inject lateinit var profileRepository: ProfileRepository

    override fun languageFlow(): StateFlow<Language?> = activeLanguageState

    override suspend fun checkTimezone() {
        val stored = profileStore.profile().first()
        if (stored.timezone.isNullOrEmpty() && stored.id != 0) {
            val zone = TimeZone.getDefault().id
            profileStore.updateProfile(stored.copy(timezone = zone))
            profileRepository.updateProfileSettings(ProfileSettings(newTimezone = zone))
        }
    }

    override fun locale(): String = profile.value.dictionaryLocales.firstOrNull() ?: super.locale()

    private val dictionaryLocaleState: StateFlow<DictionaryLocale?> =
        profile.map { DictionaryLocale(it.dictionaryLocales.firstOrNull() ?: Locale.getDefault().language) }
            .stateIn(coroutineScope, SharingStarted.Eagerly, DictionaryLocale(locale()))
    override val dictionaryLocaleActive: StateFlow<DictionaryLocale?> get() = dictionaryLocaleState
}

@Module
@InstallIn(SingletonComponent::class)
abstract class UserSessionModule {
    @Binds
    abstract fun userSession(delegate: UserSessionViewModelDelegateImpl): UserSessionViewModelDelegate
}
