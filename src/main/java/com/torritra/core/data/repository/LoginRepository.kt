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
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.Response

/**
 * Sign-in by email link (an email gets a link with a code, and the code gives the login), by password,
 * or with a Google or Facebook token; the login's key is kept in the profile store with the user's
 * profile. Sign-up by email, Google or Facebook.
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

    suspend fun loginWithCode(code: String): DataResource<Login> = signIn { api.loginWithCode(mapOf("code" to code)) }

    suspend fun login(username: String, password: String): DataResource<Login> =
        signIn { api.login(mapOf("username" to username, "password" to password)) }

    /** Signs in with the access token that Google's sign-in gave. */
    suspend fun loginGoogle(token: String): DataResource<Login> = signIn { api.loginGoogle(mapOf("access_token" to token)) }

    /** Signs in with the access token that Facebook's login gave. */
    suspend fun loginFacebook(token: String): DataResource<Login> = signIn { api.loginFacebook(mapOf("access_token" to token)) }

    /** True once the account is made; a refused one gives the server's validation in its error. */
    suspend fun register(
        username: String, email: String, password: String, firstName: String, lastName: String, language: String,
        birthYear: Int?, learningLanguage: String, country: String, timezone: String, source: String,
    ): DataResource<Boolean> = registered {
        api.register(
            mapOf(
                "username" to username, "email" to email, "password" to password, "first_name" to firstName,
                "last_name" to lastName, "language" to language, "birth_year" to birthYear,
                "learning_language" to learningLanguage, "country" to country, "timezone" to timezone, "source" to source,
            ),
        )
    }

    suspend fun registerGoogle(accessToken: String?, email: String?, lastName: String?, locale: String?): DataResource<Boolean> =
        registered { api.registerGoogle(mapOf("access_token" to accessToken, "email" to email, "last_name" to lastName, "locale" to locale)) }

    suspend fun registerFacebook(accessToken: String?, email: String?, locale: String?): DataResource<Boolean> =
        registered { api.registerFacebook(mapOf("access_token" to accessToken, "email" to email, "locale" to locale)) }

    /** The server's answer (its HTTP code) to a request for a new password's link. */
    fun recoverPassword(email: String): Flow<DataResource<Int>> = flow {
        emit(
            try {
                DataResource.success(api.recoverPassword(mapOf("email" to email)).orThrow().code())
            } catch (e: Exception) {
                DataResource.error(e)
            },
        )
    }

    private suspend fun registered(request: suspend () -> Response<Unit>): DataResource<Boolean> = try {
        request().orThrow()
        DataResource.success(true)
    } catch (e: Exception) {
        DataResource.error(e)
    }

    /** Keeps the login's key, then the user's profile asked with it. */
    private suspend fun signIn(request: suspend () -> Login): DataResource<Login> = try {
        val login = request()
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
