package com.torritra.feature.notifications

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/** The unread notifications of each language, as the last fetch counted them. */
@Singleton
class NotificationCountRepository @Inject constructor() {
    private val counts = MutableStateFlow<Map<String, Int>>(emptyMap())

    fun observeUnreadCounts(): Flow<Map<String, Int>> = counts

    fun update(languageCode: String, unread: Int) = counts.update { it + (languageCode to unread) }
}
