package com.torritra.feature.settings

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.common.util.whileSubscribedStarted
import com.torritra.core.data.repository.ProfileRepository
import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.model.settings.LessonHighlightStyle
import com.torritra.core.model.settings.Theme
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

/** The choices of the setting that the settings screen opened ([selectedViewKey]), and saving one. */
@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class SettingsSelectionViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    @ApplicationContext val context: Context,
    private val appPreferences: PreferenceStore,
    private val profileStore: ProfileStore,
    private val profileRepository: ProfileRepository,
    private val applicationScope: CoroutineScope,
) : ViewModel() {
    val selectedViewKey: ViewKeys? = savedStateHandle["viewKey"]

    val titleResId: StateFlow<Int> = MutableStateFlow(
        when (selectedViewKey) {
            ViewKeys.InterfaceLanguage -> R.string.settings_interface_language
            ViewKeys.TimezoneAlert -> R.string.settings_timezone
            ViewKeys.LessonLightHighlight, ViewKeys.LessonDarkHighlight -> R.string.reader_highlight_style
            else -> R.string.settings_theme
        },
    )

    val interfaceLanguage: StateFlow<String> =
        appPreferences.interfaceLanguage().stateIn(viewModelScope, SharingStarted.Eagerly, "")

    val items: StateFlow<List<SettingsSelectionItem>> =
        combine(appPreferences.currentTheme(), interfaceLanguage, profileStore.profile()) { theme, _, profile -> theme to profile }
            .transformLatest { (theme, profile) ->
                when (selectedViewKey) {
                    ViewKeys.Theme -> themeItems(theme)
                    ViewKeys.InterfaceLanguage -> interfaceLanguageItems(this)
                    ViewKeys.TimezoneAlert -> timezoneItems(profile, this)
                    // Reader settings (issue 12): the highlight style of the light or the dark theme
                    ViewKeys.LessonLightHighlight -> lessonHighlightStyleItems(appPreferences.highlightStyle().first(), this)
                    ViewKeys.LessonDarkHighlight -> lessonHighlightStyleItems(appPreferences.secondaryHighlightStyle().first(), this)
                    else -> emit(emptyList())
                }
            }.stateIn(viewModelScope, whileSubscribedStarted, emptyList())

    /**
     * Saves the picked choice: the theme and interface language on this device (the language on
     * the profile too), the time zone in the stored profile and through the profile-settings
     * worker. It runs in the application's scope, so closing the sheet doesn't cancel it.
     */
    fun updateSetting(item: SettingsSelectionItem.Item) {
        applicationScope.launch {
            when (item.key) {
                ViewKeys.Theme -> appPreferences.saveTheme(Theme.valueOf(item.value))
                ViewKeys.InterfaceLanguage -> {
                    appPreferences.saveInterfaceLanguage(item.value)
                    profileRepository.saveInterfaceLanguage(item.value)
                }
                ViewKeys.TimezoneAlert -> profileRepository.updateTimezone(item.value)
                ViewKeys.LessonLightHighlight -> appPreferences.saveLightHighlightStyle(LessonHighlightStyle.valueOf(item.value))
                ViewKeys.LessonDarkHighlight -> appPreferences.saveDarkHighlightStyle(LessonHighlightStyle.valueOf(item.value))
                else -> Unit
            }
        }
    }
}
