package com.torritra.core.data.repository

import android.content.Context
import androidx.work.WorkManager
import com.squareup.moshi.Moshi
import com.torritra.core.data.domain.orThrow
import com.torritra.core.data.workers.updateProfileSettingsWork
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.datastore.ReviewStore
import com.torritra.core.model.user.Profile
import com.torritra.core.model.user.ProfileAccount
import com.torritra.core.model.user.ProfileSetting
import com.torritra.core.model.user.ProfileSettings
import com.torritra.core.network.ApiService
import com.torritra.core.network.requests.RequestUserUpdate
import com.torritra.core.network.result.ResultRegistrationValidation
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/** The user's profile and settings on the server. */
@Singleton
class ProfileRepository @Inject constructor(
    private val api: ApiService,
    @ApplicationContext private val context: Context,
    private val moshi: Moshi,
    private val profileStore: ProfileStore,
    private val reviewStore: ReviewStore,
) {
    suspend fun updateProfileSettings(settings: ProfileSettings) {
        api.updateProfileSettings(settings)
    }

    suspend fun registerPushToken(username: String, token: String, email: String) {
        api.registerDevice(mapOf("username" to username, "token" to token, "email" to email)).orThrow()
    }

    /** The locale that the user takes meanings in. */
    suspend fun saveActiveLocale(languageCode: String) {
        api.updateProfile(RequestUserUpdate().apply { dictionaryLocale = languageCode }).orThrow()
    }

    /** The language that the user learns now. */
    suspend fun setCurrentLanguage(languageCode: String) {
        api.updateProfile(RequestUserUpdate().apply { activeLanguage = languageCode }).orThrow()
    }

    suspend fun saveInterfaceLanguage(languageCode: String) {
        api.updateProfile(RequestUserUpdate().apply { interfaceLanguage = languageCode }).orThrow()
    }

    // Settings screens.

    /** Sends changed settings through the profile-settings worker, which retries until online. */
    fun updateSettings(profileSettings: ProfileSettings) {
        WorkManager.getInstance(context).enqueue(updateProfileSettingsWork(profileSettings, moshi))
    }

    /** The review settings part of the profile (cards per session, transliterations). */
    suspend fun updateProfileSettings(profileId: Int, setting: ProfileSetting) {
        api.updateProfile(RequestUserUpdate().apply { settings = setting }).orThrow()
    }

    /** Keeps the chosen time zone in the stored profile and sends it as the time zone setting. */
    suspend fun updateTimezone(timezone: String) {
        profileStore.updateProfile(profileStore.profile().first().copy(timezone = timezone))
        updateSettings(ProfileSettings(newTimezone = timezone))
    }

    /** Sends the languages that the user takes meanings in, and keeps them in the stored profile. */
    suspend fun updateDictionaryLanguages(languages: List<String>) {
        api.updateProfile(RequestUserUpdate().apply { dictionaryLanguages = languages }).orThrow()
        profileStore.updateProfile(profileStore.profile().first().copy(dictionaryLocales = languages))
    }

    // The review settings

    /** The language that the user learns now. */
    suspend fun currentLanguage(): String = profileStore.activeLanguage()
    suspend fun activeLanguage(): String = currentLanguage()

    /** The stored profile, and each change of it. */
    fun profileFlow(): Flow<Profile> = profileStore.profile()
    fun observeProfile(): Flow<Profile> = profileFlow()

    val profileFlow: Flow<Profile> get() = profileStore.profile()
    suspend fun saveProfile(profile: Profile) = profileStore.updateProfile(profile)

    suspend fun updateDictionaryLocales(locales: List<String>) = updateDictionaryLanguages(locales)

    /**
     * Takes the review settings that the server keeps in the user's profile into the review store:
     * the cards per session, and which activities run. The server keeps them for every language.
     */
    suspend fun refreshSettings(language: String) {
        val settings = api.profile("Token " + profileStore.keyFlow().first())["settings"] as? Map<*, *> ?: return
        (settings["cardsPerSession"] as? Number)?.let { reviewStore.setCardsPerSession(it.toInt()) }
        fun active(mode: String, field: String) = (settings[mode] as? Map<*, *>)?.get(field) as? Boolean
        active("flashcards", "flashcardActive")?.let { reviewStore.setFlashcardActive(it) }
        active("cloze", "clozeActive")?.let { reviewStore.setClozeActive(it) }
        active("dictation", "dictationActive")?.let { reviewStore.setDictationActive(it) }
        active("multipleChoice", "multipleChoiceActive")?.let { reviewStore.setMultipleChoiceActive(it) }
        active("matching", "matchingActive")?.let { reviewStore.setMatchingActive(it) }
        active("unscramble", "unscrambleActive")?.let { reviewStore.setUnscrambleActive(it) }
        active("speaking", "speakingActive")?.let { reviewStore.setSpeakingActive(it) }
    }

    // The reader's

    /** The user's account as the profile store keeps it. */
    fun accountFlow(): Flow<ProfileAccount> = profileStore.observeProfileAccount()

    /**
     * Stores the account that the server sends with the profile: its level, the words that it used
     * and its word limit.
     */
    suspend fun updateAccount() {
        val account = api.profile("Token " + profileStore.keyFlow().first())["account"]
        profileStore.updateProfileAccount(moshi.adapter(ProfileAccount::class.java).fromJsonValue(account) ?: ProfileAccount())
    }

    /** Whether the account may save words past the limit: a paid level. */
    suspend fun hasWordQuota(): Boolean = accountFlow().first().level > 0

    // The book challenge's courses

    /** The language that the user learns now, as the stored profile keeps it. */
    val activeLanguage: String get() = runBlocking { profileStore.activeLanguage() }

    /** The server's word on a sign-up's username and email; null when it can't be asked. */
    suspend fun validateRegistration(username: String, email: String): ResultRegistrationValidation? =
        runCatching { api.validateRegistration(mapOf("username" to username, "email" to email)) }.getOrNull()

    // The library

    suspend fun updateProfile(profile: Profile) = profileStore.updateProfile(profile)

    /** The messages that the server holds for the user, from their profile. */
    suspend fun messages(): List<String> =
        (api.profile("Token " + profileStore.keyFlow().first())["messages"] as? List<*>).orEmpty().map { it.toString() }
}
