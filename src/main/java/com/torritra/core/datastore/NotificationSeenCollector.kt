/*
 * Adapts a Boolean collector so that it accepts Preferences snapshots, passing along only the
 * words-known-notification-seen flag, or false when that key is unset.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class NotificationSeenCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: ProfileStoreImpl,
) : FlowCollector<Preferences> {
    override suspend fun emit(preferences: Preferences) {
        collector.emit(preferences[store.wordsKnownNotificationSeenKey] ?: false)
    }
}
