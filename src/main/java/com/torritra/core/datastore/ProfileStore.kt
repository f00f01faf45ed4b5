package com.torritra.core.datastore

import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.core.model.user.ProfileAccount
import com.torritra.core.model.user.SubscriptionDetails
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * The signed-in user as kept on this device: login and API key, profile, account and
 * subscriptions. Each flow emits a default value while nothing is stored.
 */
interface ProfileStore {
    fun loginFlow(): Flow<Login>
    fun keyFlow(): Flow<String>
    /** Stores the login and its API key, which the network client sends with each request. */
    suspend fun updateLogin(login: Login)

    fun profile(): Flow<Profile>
    fun profileFlow(): Flow<Profile> = profile()
    /** The stored profile, as the library reads it. */
    fun store(): Flow<Profile> = profile()
    suspend fun updateProfile(profile: Profile)
    suspend fun profileId(): Int
    /** The code of the language that the user is learning now. */
    suspend fun activeLanguage(): String

    suspend fun languageCode(): String = activeLanguage()
    /** The language that the user reads meanings and translations in: the profile's first dictionary locale, else the device's. */
    suspend fun dictionaryLocale(): String = profile().first().dictionaryLocales.firstOrNull() ?: Locale.getDefault().language
    /** The locale that the user takes meanings in, as the word popup names it. */
    suspend fun translationLanguage(): String = dictionaryLocale()

    fun observeProfileAccount(): Flow<ProfileAccount>
    fun observeProfile(): Flow<ProfileAccount> = observeProfileAccount()
    suspend fun updateProfileAccount(account: ProfileAccount)
    fun subscriptionDetails(): Flow<SubscriptionDetails>
    suspend fun updateSubscriptionDetails(details: SubscriptionDetails)
    fun subscriptionHistory(): Flow<List<SubscriptionDetails>>
    suspend fun updateSubscriptionHistory(history: List<SubscriptionDetails>)

    /** Activity ids by name. */
    fun activityIds(): Flow<Map<String, Int>>
    suspend fun updateActivityIds(activityIds: Map<String, Int>)
    fun wordsKnownNotificationSeen(): Flow<Boolean>
    suspend fun setWordsKnownNotificationSeen(seen: Boolean)
}
