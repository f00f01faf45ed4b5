/*
 * Stores the language string unchanged under interfaceLanguageKey in the passed mutable
 * preferences.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun setInterfaceLanguage(store: PreferenceStoreImpl, preferences: MutablePreferences, language: String) {
    preferences[store.interfaceLanguageKey] = language
}
