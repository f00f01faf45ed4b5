/*
 * Stores the unread notification counts as a JSON object under unreadNotificationsKey, using the
 * String to Int type that UnreadNotificationsMapper reads, so mapOf("a" to 2) becomes {"a":2}.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.squareup.moshi.Types

internal fun MutablePreferences.setUnreadNotifications(
    utilStore: UtilStoreImpl,
    unreadNotifications: Map<String, Int>,
) {
    val json = utilStore.moshi.adapter<Map<String, Int>>(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            Integer::class.java,
        ),
    ).toJson(unreadNotifications)
    this[utilStore.unreadNotificationsKey] = json
}
