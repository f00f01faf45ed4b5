/*
 * Sets dictionariesStatus to LOADING, run by onStart before active dictionaries are collected.
 */
package com.torritra.core.token

import com.torritra.core.data.domain.DataResource

internal class FetchActiveDictionariesOnStart(private val model: TokenViewModel) {
    operator fun invoke() {
        model.dictionariesStatus.value = DataResource.Status.LOADING
    }
}
