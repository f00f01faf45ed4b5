/*
 * Stores locales with success status only when the list is non-empty; an empty list keeps the
 * previous locales and sets status to loading.
 */
package com.torritra.core.token

import com.torritra.core.data.domain.DataResource
import com.torritra.core.model.language.DictionaryLocale

internal fun TokenViewModel.handleAvailableLocales(locales: List<DictionaryLocale>) {
    if (locales.isNotEmpty()) {
        _status.value = DataResource.Status.SUCCESS
        _availableLocales.value = locales
    } else {
        _status.value = DataResource.Status.LOADING
    }
}
