/*
 * Decodes the unread notification counts that setUnreadNotifications stores under
 * unreadNotificationsKey, and emits them downstream as a String to Int map on every Preferences
 * value.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.squareup.moshi.Types
import kotlinx.coroutines.flow.FlowCollector

internal class UnreadNotificationsMapper(
    private val downstream: FlowCollector<Map<String, Int>>,
    private val utilStore: UtilStoreImpl,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Stored {"a":2} yields a map of "a" to 2, and a missing key yields an empty map.
        val json = utilStore.moshi.adapter<Map<String, Int>>(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                Integer::class.java,
            ),
        ).fromJson(value[utilStore.unreadNotificationsKey] ?: "{}")
        downstream.emit(json ?: emptyMap())
    }
}
