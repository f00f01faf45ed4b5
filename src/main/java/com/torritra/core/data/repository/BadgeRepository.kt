package com.torritra.core.data.repository

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The count on the notifications badge. Its members come with the screens that call them. */
@Singleton
class BadgeRepository @Inject constructor() {
    private val unread = MutableStateFlow(0)
    val count: StateFlow<Int> = unread

    fun updateCount(count: Int) {
        unread.value = count.coerceAtLeast(0)
    }
}
