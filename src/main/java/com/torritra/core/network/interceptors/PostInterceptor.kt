package com.torritra.core.network.interceptors

import com.torritra.core.datastore.ProfileStore
import com.torritra.core.model.user.Login
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the profile's key with every request. The key and the login are kept in step with the
 * profile store for as long as the app runs; a request made before the store's first value waits
 * for it. Without a stored key, the login's key is sent; with neither, the request goes without.
 */
@Singleton
class PostInterceptor @Inject constructor(
    internal val profileStore: ProfileStore,
    scope: CoroutineScope,
) : Interceptor {
    internal val keyState = MutableStateFlow<String?>(null)
    internal val loginState = MutableStateFlow<Login?>(null)

    init {
        scope.launch { syncKeyState() }
        scope.launch { syncLoginState() }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val storedKey = keyState.value ?: runBlocking { keyState.filterNotNull().first() }
        val key = storedKey.ifBlank { loginState.value?.key.orEmpty() }
        val request = chain.request()
        if (key.isBlank()) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("Authorization", "Token $key").build())
    }
}
