/*
 * Passes each terms emission to update with true, cancelling any unfinished earlier call.
 */
package com.torritra.feature.vocabulary

import kotlinx.coroutines.flow.collectLatest

internal suspend fun VocabularyViewModel.observeTerms() =
    repository.termsFlow()
        .collectLatest {
            it.update(true)
        }
