/*
 * A suspend transform of MutablePreferences that stores the given flag under the key
 * NotificationSeenCollector reads, overwriting any earlier value.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetWordsKnownNotificationSeenEdit(
    private val store: ProfileStoreImpl,
    private val notificationSeen: Boolean,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[store.wordsKnownNotificationSeenKey] = notificationSeen
    }
}
