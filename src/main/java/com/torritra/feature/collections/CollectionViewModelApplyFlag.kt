/*
 * Writes the given flag into the view model's _liveData value.
 */
package com.torritra.feature.collections

internal fun CollectionViewModel.applyFlag(updateFlashcards: Boolean) {
    _liveData.value = updateFlashcards
}
