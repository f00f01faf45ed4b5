/*
 * Calls updateFlashcards with false; observeKey runs this on each _key emission.
 */
package com.torritra.feature.collections

internal suspend fun CollectionViewModel.resetFlag() {
    updateFlashcards(false)
}
