package com.torritra.core.data.repository

import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.domain.orThrow
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.core.network.ApiService
import com.torritra.core.network.requests.RequestEmailLogin
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Sign-in by email link: an email gets a link with a code, and the code gives the login with the
 * user's key, which is kept in the profile store with the user's profile.
 */
@Singleton
class LoginRepository @Inject constructor(
    private val api: ApiService,
    private val profileStore: ProfileStore,
) {
    /** True once the link is sent; an address that the server refuses gives an error. */
    suspend fun requestEmailLogin(email: String): DataResource<Boolean> = try {
        api.requestEmailLogin(RequestEmailLogin(email)).orThrow()
        DataResource.success(true)
    } catch (e: Exception) {
        DataResource.error(e)
    }

    suspend fun resendEmail(email: String): DataResource<Boolean> = requestEmailLogin(email)

    suspend fun loginWithCode(code: String): DataResource<Login> = try {
        val login = api.loginWithCode(mapOf("code" to code))
        profileStore.updateLogin(login)
        val profile = api.profile("Token " + login.key)
        profileStore.updateProfile(
            Profile(
                id = (profile["id"] as? Number)?.toInt() ?: 0,
                username = profile["username"] as? String,
                email = profile["email"] as? String,
                language = profile["active_language"] as? String ?: "",
                dictionaryLocales = listOfNotNull(profile["dictionary_locale"] as? String),
            ),
        )
        DataResource.success(login)
    } catch (e: Exception) {
        DataResource.error(e)
    }
}
