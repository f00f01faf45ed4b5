package com.torritra.feature.more

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.repository.LanguageRepository
import com.torritra.core.premium.delegate.PromoBannerDelegate
import com.torritra.feature.notifications.NotificationCountRepository
import com.torritra.feature.notifications.NotificationService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.launch

/**
 * The More page: the active language's unread notifications, fetched again for each active language
 * (updateNotifications), and the premium promo banner, which a user who may close it closes
 * (closePromo).
 */
@HiltViewModel
class MoreViewModel @Inject constructor(
    val promoRepository: PromoBannerDelegate,
    val notificationRepository: NotificationService,
    languageRepository: LanguageRepository,
    countRepository: NotificationCountRepository,
) : ViewModel() {

    val unreadNotifications: Flow<Int> =
        combine(languageRepository.observeActiveLanguage(), countRepository.observeUnreadCounts()) { language, counts ->
            counts[language?.code] ?: 0
        }
    val canShowBanner: Flow<Boolean> = promoRepository.canShowBanner
    val canShowPromoClose: Flow<Boolean> = promoRepository.canShowPromoClose

    init {
        viewModelScope.launch { languageRepository.observeActiveLanguage().distinctUntilChangedBy { it?.code }.collect { runCatching { updateNotifications() } } }
    }

    fun onClosePromo() {
        viewModelScope.launch { closePromo() }
    }
}
