package com.torritra.feature.notifications

import com.torritra.core.database.dao.NotificationDao
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.network.ApiService
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** The user's notifications: fetched by page from the server, kept in the database, marked read on both. */
class NotificationService @Inject constructor(
    private val api: ApiService,
    private val dao: NotificationDao,
    private val counts: NotificationCountRepository,
    private val profileStore: ProfileStore,
) {
    /** Fetches the first page of the active language's notifications, which counts the unread ones. */
    suspend fun refreshNotifications() {
        fetchNotifications(1, profileStore.activeLanguage())
    }

    /** Fetches [page] and stores it; gives the server's total and the language's unread count, which it keeps. */
    suspend fun fetchNotifications(page: Int, languageCode: String): Pair<Int, Int> {
        val result = api.notifications(languageCode, page)
        dao.insertAll(result.results.orEmpty())
        val unread = dao.observeUnread().first().count { it.language == languageCode }
        counts.update(languageCode, unread)
        return result.count to unread
    }

    /** As [refreshNotifications], as the More tab calls it. */
    suspend fun updateNotifications() = refreshNotifications()

    fun observeNotifications(languageCode: String, limit: Int): Flow<List<NotificationCard>> =
        dao.observe(languageCode, limit).map { list -> list.map(::NotificationCard) }

    suspend fun markAllAsRead(languageCode: String) {
        api.markNotificationsRead(languageCode, mapOf("all" to true))
        dao.markAllRead(languageCode)
    }

    suspend fun markAsRead(languageCode: String, ids: List<Int>) {
        api.markNotificationsRead(languageCode, mapOf("ids" to ids))
        dao.markRead(ids)
    }
}
