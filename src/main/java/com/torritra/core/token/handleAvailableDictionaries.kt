/*
 * Always publishes the list, then sets status to success when it has entries and to loading when
 * it is empty.
 */
package com.torritra.core.token

import com.torritra.core.data.domain.DataResource
import com.torritra.core.model.language.DictionaryData

internal fun TokenViewModel.handleAvailableDictionaries(dictionaries: List<DictionaryData>) {
    _availableDictionaries.value = dictionaries

    if (dictionaries.isNotEmpty()) {
        _status.value = DataResource.Status.SUCCESS
    }
    if (dictionaries.isEmpty()) {
        _status.value = DataResource.Status.LOADING
    }
}
