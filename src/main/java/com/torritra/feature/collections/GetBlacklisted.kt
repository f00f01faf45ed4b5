/*
 * Follows the blacklist count for this collection's id in the session language and sets
 * isBlacklisted to true whenever that count is above zero.
 */
package com.torritra.feature.collections

import kotlinx.coroutines.flow.collectLatest

internal suspend fun CollectionViewModel.getBlacklisted() {
    val courseId = this.collection.id
    blacklistRepository
        .observeBlacklisted(
            sessionRepository.getLanguageCode(),
            courseId,
        ).collectLatest { count ->
            isBlacklisted.value = count > 0
        }
}
