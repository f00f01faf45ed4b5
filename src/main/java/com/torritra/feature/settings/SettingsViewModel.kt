/*
 * Builds the rows of the main settings screen from five stored values and keeps the latest list in
 * settingsItems. Logging out overwrites the stored login and then sends a one-off event.
 * loadSettings combines the theme, interface language, profile, cards per session and daily goal,
 * and rebuilds the whole list whenever any of them emits. It needs a Context for the string
 * lookups, so the screen calls it. Calling it again cancels the earlier collection, so only one
 * job writes the list at a time.
 */
package com.torritra.feature.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.achievements.DailyGoal
import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.datastore.ReviewStore
import com.torritra.core.model.settings.Theme
import com.torritra.core.model.user.Login
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/** The settings screen: each setting with its current value, from the stores. */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val preferences: PreferenceStore,
    private val profileStore: ProfileStore,
    private val reviewStore: ReviewStore,
) : ViewModel() {
    /**
     * Starts empty and stays empty until each of the five combined flows has emitted at least
     * once, because combine waits for a first value from every source.
     */
    private val _settingsItems = MutableStateFlow<List<SettingsItem>>(emptyList())
    val settingsItems: StateFlow<List<SettingsItem>> = _settingsItems
    /**
     * Receives one Unit per logout, and only after the store call that replaces the login has
     * returned.
     */
    private val _logoutEvents = mutableEventFlow<Unit>()
    val logoutEvents = _logoutEvents.asSharedFlow()
    /**
     * The running collection; kept so that the next loadSettings call can cancel it before
     * starting another collector on the same list.
     */
    private var loading: Job? = null

    fun loadSettings(context: Context) {
        // Null on the first call, so the safe call does nothing then.
        loading?.cancel()
        loading = viewModelScope.launch {
            combine(
                preferences.currentTheme(),
                preferences.interfaceLanguage(),
                profileStore.profile(),
                reviewStore.cardsPerSession(),
                preferences.dailyGoal(),
            ) { theme, interfaceLanguage, profile, cardsPerSession, dailyGoal ->
                val locale = Locale.forLanguageTag(interfaceLanguage.replace("_", "-"))
                // The stored interface language is turned from underscores into a tag, for example
                // "pt_BR" into "pt-BR". getDisplayName(locale) then names the language in that
                // language itself. A daily goal string that matches no DailyGoal entry's name is
                // shown raw.
                listOf(
                    SettingsItem.Header(R.string.settings_general),
                    SettingsItem.Selection(R.string.settings_theme, R.string.settings_summary, ViewKeys.Theme, context.getString(theme.themeLabel())),
                    SettingsItem.Selection(
                        R.string.settings_interface_language, R.string.settings_summary, ViewKeys.InterfaceLanguage,
                        locale.getDisplayName(locale),
                    ),
                    SettingsItem.Selection(R.string.settings_timezone, R.string.settings_summary, ViewKeys.TimezoneAlert, profile.timezone.orEmpty()),
                    SettingsItem.Selection(
                        R.string.dictionaries_title, R.string.settings_summary, ViewKeys.DictionaryLocale,
                        profile.dictionaryLocales.firstOrNull().orEmpty(),
                    ),
                    SettingsItem.Selection(
                        R.string.settings_daily_goal, R.string.settings_summary, ViewKeys.DailyGoal,
                        DailyGoal.entries.firstOrNull { it.name == dailyGoal }?.let { context.getString(it.desc) } ?: dailyGoal,
                    ),
                    SettingsItem.Selection(R.string.settings_topics, R.string.settings_summary, ViewKeys.Topics, ""),
                    SettingsItem.Header(R.string.settings_review),
                    SettingsItem.Selection(
                        R.string.settings_cards_per_session, R.string.settings_summary, ViewKeys.CardsPerSession, cardsPerSession.toString(),
                    ),
                    SettingsItem.Selection(R.string.settings_notifications, R.string.settings_summary, ViewKeys.DailyTorriTra, ""),
                    SettingsItem.Divider,
                    SettingsItem.Selection(R.string.settings_log_out, R.string.settings_summary, ViewKeys.UserLogOut, ""),
                )
            }.collect { _settingsItems.value = it }
        }
    }

    /** Forgets the signed-in user's key, then tells the screen. */
    fun logout() {
        // Launched in viewModelScope, so clearing the view model before it finishes cancels both
        // steps.
        viewModelScope.launch {
            profileStore.updateLogin(Login())
            // Comes after updateLogin returns, so a listener never hears of a logout whose login
            // write is still running.
            _logoutEvents.emit(Unit)
        }
    }
}

/** The name that the settings show for a theme. */
fun Theme.themeLabel(): Int = when (this) {
    // The when has no else branch, so a new Theme value will not compile until it is given a label
    // here.
    Theme.Light -> R.string.settings_theme_light
    Theme.Dark -> R.string.settings_theme_dark
    Theme.System -> R.string.settings_theme_system
}
