package com.torritra.feature.settings

import androidx.annotation.StringRes

/**
 * The rows of the reader settings sheet's sections, as [SettingsAdapter] shows them: a switch is a
 * [SettingsItem.Toggle], a dropdown a [SettingsItem.Selection] that opens its choices.
 */
object PageAdapter {
    fun Header(@StringRes title: Int) = SettingsItem.Header(title)

    fun Switch(@StringRes title: Int, @StringRes description: Int, isChecked: Boolean, viewKey: ViewKeys, isLocked: Boolean) =
        SettingsItem.Toggle(title, description, isChecked, viewKey, isLocked)

    fun Dropdown(@StringRes title: Int, @StringRes description: Int, viewKey: ViewKeys, value: String?) =
        SettingsItem.Selection(title, description, viewKey, value.orEmpty())

    val Divider = SettingsItem.Divider
}
