/*
 * Sets the shared dictionariesStatus to LOADING, the same single write as
 * FetchActiveDictionariesOnStart.
 */
package com.torritra.core.token

import com.torritra.core.data.domain.DataResource

internal class FetchAvailableDictionariesOnStart(private val model: TokenViewModel) {
    operator fun invoke() {
        model.dictionariesStatus.value = DataResource.Status.LOADING
    }
}
