/*
 * Wraps an upstream preferences flow as a cold Boolean flow by handing each collector to a
 * MoveBlueWordsToKnownCollector.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MoveBlueWordsToKnownFlow(
    val upstream: Flow<Preferences>,
    val store: PreferenceStoreImpl
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Every collect call starts a new upstream subscription, and the store is passed to the
        // wrapper each time.
        upstream.collect(MoveBlueWordsToKnownCollector(collector, store))
    }
}
