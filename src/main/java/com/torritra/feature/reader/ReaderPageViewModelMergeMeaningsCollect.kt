/*
 * Copies each value of the stored merge-meanings preference into the given flow for as long as
 * that preference flow emits.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReaderPageViewModel.collectMergeMeanings(mergeFlow: MutableStateFlow<Boolean>) {
    preferenceStore.mergeMeaningsEnabled().collectLatest { mergeFlow.value = it }
}
