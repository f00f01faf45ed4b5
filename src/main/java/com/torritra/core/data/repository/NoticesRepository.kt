package com.torritra.core.data.repository

import com.torritra.core.model.notification.Notice
import com.torritra.core.network.ApiService
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/** The library's notices (a month's challenge, a sale) that the server holds for the signed-in user. */
@Singleton
class NoticesRepository @Inject constructor(private val api: ApiService) {
    private val notices = MutableStateFlow<List<Notice>>(emptyList())

    /** The notices of the user's active language, as fetched last, and each change. */
    fun notices(userId: Int): Flow<List<Notice>> = notices

    suspend fun refreshNotices(languageCode: String) {
        notices.value = api.notices(languageCode)
    }
}
