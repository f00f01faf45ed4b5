/*
 * Raises _key by one, so each call gives its collectors a new value.
 */
package com.torritra.feature.collections

internal suspend fun CollectionViewModel.incrementCount() {
    _key.value = _key.value + 1
}
