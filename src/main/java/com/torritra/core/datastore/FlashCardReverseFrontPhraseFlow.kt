package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Cold flow of one flag: each collect starts a fresh upstream collection, so every collector gets
 * its own subscription.
 */
internal class FlashCardReverseFrontPhraseFlow(
    private val upstream: Flow<Preferences>,
    private val store: ReviewStoreImpl,
) : Flow<Boolean> {
    public override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each preferences snapshot from upstream is mapped to exactly one Boolean, in upstream
        // order.
        upstream.collect(FlashCardReverseFrontPhraseCollector(collector, store))
    }
}
