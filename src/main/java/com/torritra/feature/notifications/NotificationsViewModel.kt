package com.torritra.feature.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.repository.BadgeRepository
import com.torritra.core.data.repository.LanguageRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

@HiltViewModel
class NotificationsViewModel @Inject constructor(
    private val languageRepository: LanguageRepository,
    private val notificationService: NotificationService,
    private val countRepository: NotificationCountRepository,
    private val badgeRepository: BadgeRepository
) : ViewModel() {

    val isEmpty = MutableStateFlow(false)

    val showEmptyState = MutableStateFlow(false)

    val page = MutableStateFlow(1)

    val message = MutableSharedFlow<String>()

    private val refreshEvents = MutableSharedFlow<Unit>()

    val notifications = MutableStateFlow<List<NotificationCard>>(emptyList())

    init {
        viewModelScope.launch {
            languageRepository.observeActiveLanguage().collectLatest {
                notifications.value = emptyList()
                loadNotifications()
            }
        }
        // Each refresh event requests the next page
        viewModelScope.launch {
            refreshEvents.collectLatest {
                page.value = page.value + 1
            }
        }
        viewModelScope.launch {
            page.collectLatest {
                loadNotifications()
            }
        }
    }

    private fun launchJob(block: suspend () -> Unit) {
        viewModelScope.launch { block() }
    }

    private fun loadNotifications() {
        observableNotifications()
        networkGetNotifications()
    }

    private fun networkGetNotifications() {
        launchJob {
            try {
                val (total, unread) = notificationService.fetchNotifications(
                    page = page.value,
                    languageCode = languageRepository.activeLanguageCode()
                )
                isEmpty.value = total == 0 && page.value == 1
                badgeRepository.updateCount(unread)
            } catch (ignore: Exception) {
                // ignore
            }
        }
    }

    private fun observableNotifications() {
        launchJob {
            // Twenty notifications per loaded page
            notificationService.observeNotifications(languageRepository.activeLanguageCode(), page.value * 20)
                .onStart {
                    showEmptyState.value = page.value == 1
                }
                .collectLatest { notifications ->
                    this.notifications.value = notifications
                    showEmptyState.value = !isEmpty.value && notifications.isEmpty()
                }
        }
    }

    fun markAllAsRead() {
        updateNotifications(true, emptyList())
    }

    fun markAsRead(selectedItems: MutableList<NotificationCard>) {
        updateNotifications(
            markAll = false,
            notificationIds = selectedItems.map { notification ->
                notification.notificationId
            }
        )
    }

    private fun updateNotifications(markAll: Boolean, notificationIds: List<Int>) {
        viewModelScope.launch {
            if (markAll) {
                notificationService.markAllAsRead(languageRepository.activeLanguageCode())
            } else {
                notificationService.markAsRead(languageRepository.activeLanguageCode(), notificationIds)
            }

            var unreadCounter = 0
            if (!markAll) {
                val counts = countRepository.observeUnreadCounts().first()
                unreadCounter = counts[languageRepository.activeLanguageCode()] ?: 0
                unreadCounter -= notificationIds.size
            }
            badgeRepository.updateCount(unreadCounter)
        }
    }

    fun refresh() {
        viewModelScope.launch {
            refreshEvents.emit(Unit)
        }
    }

}
