package com.torritra.core.datastore

import com.torritra.core.model.user.Login
import kotlinx.coroutines.flow.Flow

/**
 * The signed-in profile as the app stores it: the key that the API client sends, and the login.
 */
interface ProfileStore {
    fun keyFlow(): Flow<String>

    fun loginFlow(): Flow<Login>
}
