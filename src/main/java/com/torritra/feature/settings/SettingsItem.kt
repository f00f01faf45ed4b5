package com.torritra.feature.settings

import androidx.annotation.StringRes

/** A row of a settings list (the settings, reader and review settings screens). */
sealed class SettingsItem {
    data class Header(@StringRes val title: Int) : SettingsItem()

    data class Toggle(
        @StringRes val title: Int,
        @StringRes val summary: Int,
        val isChecked: Boolean,
        val key: ViewKeys,
        val isLocked: Boolean,
    ) : SettingsItem()

    /** Opens the setting's selection (or edit) screen; [valueText] is its current value. */
    data class Selection(
        @StringRes val title: Int,
        @StringRes val summary: Int,
        val key: ViewKeys,
        val valueText: String,
    ) : SettingsItem()

    data class Slider(
        @StringRes val title: Int,
        @StringRes val summary: Int,
        val value: Float,
        val max: Int,
        val progress: Int,
        val showsFont: Boolean,
        val fontName: String,
        val key: ViewKeys,
    ) : SettingsItem()

    data class Option(
        @StringRes val title: Int,
        @StringRes val summary: Int,
        val key: ViewKeys,
        val valueText: String?,
        val value: String,
        val iconSize: Int,
    ) : SettingsItem()

    object Divider : SettingsItem()
}
