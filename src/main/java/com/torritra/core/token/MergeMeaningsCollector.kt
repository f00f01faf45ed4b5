/*
 * Mirrors the mergeMeanings preference into the given state flow via MergeMeaningsStateUpdater,
 * suspending for as long as the preference flow keeps emitting.
 */
package com.torritra.core.token

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest

internal class MergeMeaningsCollector(
    private val model: TokenViewModel,
    private val state: MutableStateFlow<Boolean>
) {
    suspend operator fun invoke() {
        model.preferenceStore.mergeMeanings()
            .collectLatest { value: Boolean -> MergeMeaningsStateUpdater(state)(value) }
    }
}
