/*
 * Keeps the signed-in user's data for ProfileStore in its own Preferences DataStore. It holds the
 * login, a separate API key string, the profile with its id, the account, current and past
 * subscriptions, activity ids and one seen flag. Reading flows are objects built over
 * dataStore.data and this store. Each write is a single edit transaction, either inline with Moshi
 * or through an edit object handed this store. profileId() and activeLanguage() are suspend reads
 * that take only the current value.
 */
package com.torritra.core.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.squareup.moshi.Moshi
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.core.model.user.ProfileAccount
import com.torritra.core.model.user.SubscriptionDetails
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow

/**
 * This is a separate file, profile_store, apart from the preference store; the delegate builds it
 * once and every access shares it.
 */
private val Context.profileDataStore by preferencesDataStore(name = "profile_store")

/**
 * The user's login, profile and subscriptions on DataStore preferences, each model kept as one
 * JSON string.
 */
@Singleton
class ProfileStoreImpl internal constructor(
    private val dataStore: DataStore<Preferences>,
) : ProfileStore {
    @Inject
    constructor(@ApplicationContext context: Context) : this(context.profileDataStore.editedOnIo())

    internal val moshi: Moshi = storeMoshi

    internal val loginKey = stringPreferencesKey("login")
    // Holds login.key by itself beside the full login JSON, or an empty string when the key is
    // null.
    internal val stringKey = stringPreferencesKey("api_key")
    internal val profileKey = stringPreferencesKey("profile")
    internal val profileIdKey = intPreferencesKey("profile_id")
    internal val profileAccountKey = stringPreferencesKey("profile_account")
    internal val subscriptionDetailsKey = stringPreferencesKey("subscription_details")
    internal val subscriptionHistoryKey = stringPreferencesKey("subscription_history")
    internal val activityIdsKey = stringPreferencesKey("activity_ids")
    internal val wordsKnownNotificationSeenKey = booleanPreferencesKey("words_known_notification_seen")

    /** The stored profile, as profile() gives it. */
    val profile: Flow<Profile> get() = ProfileFlow(dataStore.data, this)

    override fun loginFlow(): Flow<Login> = ProfileStoreLoginFlow(dataStore.data, this)
    override fun keyFlow(): Flow<String> = ProfileStoreStringFlow(dataStore.data, this)
    override suspend fun updateLogin(login: Login) {
        // Both keys are set in one edit, so the login JSON and its key commit together and no
        // reader sees one without the other.
        dataStore.edit {
            it[loginKey] = moshi.adapter(Login::class.java).toJson(login)
            it[stringKey] = login.key.orEmpty()
        }
    }

    override fun profile(): Flow<Profile> = profile
    override suspend fun updateProfile(profile: Profile) {
        // The profile edit and the id write run on the same MutablePreferences, so profileIdKey is
        // committed in the same transaction as the profile.
        dataStore.edit {
            SetProfileEdit(this, profile)(it)
            it[profileIdKey] = profile.id
        }
    }

    // The collector is handed the outer FlowCollector and this store; first() takes the first
    // value it emits and then cancels collection of the data flow.
    override suspend fun profileId(): Int =
        flow { dataStore.data.collect(ProfileStoreIntCollector(this, this@ProfileStoreImpl)) }.first()

    // A one-shot read that returns the language of the profile stored at call time, taken from the
    // first emission.
    override suspend fun activeLanguage(): String = profile.first().language

    override fun observeProfileAccount(): Flow<ProfileAccount> =
        ProfileStoreProfileAccountFlow(dataStore.data, this)
    override suspend fun updateProfileAccount(account: ProfileAccount) {
        dataStore.edit { it[profileAccountKey] = moshi.adapter(ProfileAccount::class.java).toJson(account) }
    }

    override fun subscriptionDetails(): Flow<SubscriptionDetails> =
        ProfileStoreSubscriptionDetailsFlow(dataStore.data, this)
    override suspend fun updateSubscriptionDetails(details: SubscriptionDetails) {
        dataStore.edit(SetSubscriptionDetailsEdit(this, details))
    }

    override fun subscriptionHistory(): Flow<List<SubscriptionDetails>> =
        ProfileStoreSubscriptionListFlow(dataStore.data, this)
    override suspend fun updateSubscriptionHistory(history: List<SubscriptionDetails>) {
        // The history here and the activity ids below are passed as mutable copies, so the edit
        // does not hold the caller's own collections.
        dataStore.edit(SetSubscriptionHistoryDetailsEdit(this, history.toMutableList()))
    }

    override fun activityIds(): Flow<Map<String, Int>> = ActivityIdsFlow(dataStore.data, this)
    override suspend fun updateActivityIds(activityIds: Map<String, Int>) {
        dataStore.edit(SetOldActivityIdEdit(this, activityIds.toMutableMap()))
    }

    override fun wordsKnownNotificationSeen(): Flow<Boolean> = ProfileStoreBooleanFlow(dataStore.data, this)
    override suspend fun setWordsKnownNotificationSeen(seen: Boolean) {
        dataStore.edit(SetWordsKnownNotificationSeenEdit(this, seen))
    }
}
