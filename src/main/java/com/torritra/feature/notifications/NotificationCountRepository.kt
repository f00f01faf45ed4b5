package com.torritra.feature.notifications

import com.torritra.core.database.dao.NotificationDao
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The unread notifications counted by language. */
class NotificationCountRepository @Inject constructor(private val dao: NotificationDao) {
    fun observeUnreadCounts(): Flow<Map<String, Int>> =
        dao.observeUnread().map { list -> list.groupingBy { it.language.orEmpty() }.eachCount() }
}
