/*
 * On every _key emission, ignoring its value, resets the flag through resetFlag.
 */
package com.torritra.feature.collections

import kotlinx.coroutines.flow.collectLatest

internal suspend fun CollectionViewModel.observeKey() {
    _key.collectLatest {
        resetFlag()
    }
}
