/*
 * Holds one row of the notifications list, built from a database entity by the secondary
 * constructor.
 */
package com.torritra.feature.notifications

import com.torritra.core.database.entity.NotificationEntity

/** One row of the notifications list. */
data class NotificationCard(
    val notificationId: Int,
    val title: String,
    val message: String,
    val timestamp: String,
    val isNew: Boolean,
    val url: String?,
) {
    /**
     * Null text fields become empty strings, and a null isNew counts as read.
     */
    constructor(entity: NotificationEntity) : this(
        entity.pk, entity.title.orEmpty(), entity.message.orEmpty(), entity.timestamp.orEmpty(),
        entity.isNew == true, entity.url,
    )
}
