/*
 * Passes each removed-terms emission to update with false, cancelling any unfinished earlier call.
 */
package com.torritra.feature.vocabulary

import kotlinx.coroutines.flow.collectLatest

internal suspend fun VocabularyViewModel.observeRemovedTerms() =
    repository.removedTermsFlow()
        .collectLatest {
            it.update(false)
        }
