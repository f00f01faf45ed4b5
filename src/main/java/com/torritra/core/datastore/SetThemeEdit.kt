/*
 * Captures a theme and, when invoked on mutable preferences, writes theme.name under themeKey, so
 * the stored value is a string.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.torritra.core.model.settings.Theme

internal class SetThemeEdit(private val store: PreferenceStoreImpl, private val theme: Theme) {
    operator fun invoke(it: MutablePreferences) = it.set(store.themeKey, theme.name)
}
