// Stand-in for the push service (Firebase Cloud Messaging), which no registry here serves: it hands
// out this install's push token, made once and kept in the app's own preferences, and delivers no
// messages.
package com.torritra.core.push

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PushService @Inject constructor(@ApplicationContext context: Context) {
    private val preferences = context.getSharedPreferences("push_service", Context.MODE_PRIVATE)

    /** The token that the app's backend sends this install's notifications to. */
    fun token(): String = preferences.getString(TOKEN, null)
        ?: UUID.randomUUID().toString().also { preferences.edit().putString(TOKEN, it).apply() }

    private companion object {
        const val TOKEN = "token"
    }
}
