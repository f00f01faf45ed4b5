package settings

/** The notification settings' view model, as the daily reminders' selection names it. */
typealias NotificationSettingsViewModel = com.torritra.feature.settings.notifications.NotificationsSettingsViewModel
