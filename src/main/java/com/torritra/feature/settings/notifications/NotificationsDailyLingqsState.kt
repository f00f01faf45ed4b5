package com.torritra.feature.settings.notifications

/** The language whose daily reminders [NotificationsDailyLingqsViewModel] shows, by its code. */
data class NotificationsDailyLingqsState(val code: String)
