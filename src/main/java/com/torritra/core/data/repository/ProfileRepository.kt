package com.torritra.core.data.repository

import com.torritra.core.data.domain.orThrow
import com.torritra.core.model.user.ProfileSettings
import com.torritra.core.network.ApiService
import com.torritra.core.network.requests.RequestUserUpdate
import javax.inject.Inject
import javax.inject.Singleton

/** The user's profile and settings on the server. */
@Singleton
class ProfileRepository @Inject constructor(private val api: ApiService) {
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
}
