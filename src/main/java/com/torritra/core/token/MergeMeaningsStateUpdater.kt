/*
 * Writes one Boolean into the shared state flow, replacing the previous value.
 */
package com.torritra.core.token

import kotlinx.coroutines.flow.MutableStateFlow

internal class MergeMeaningsStateUpdater(private val state: MutableStateFlow<Boolean>) {
    operator fun invoke(value: Boolean) {
        state.value = value
    }
}
