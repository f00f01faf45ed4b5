package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits one Boolean per Preferences snapshot from source; an unset flashCardFrontPhraseKey reads
 * as true.
 */
class FlashCardFrontPhraseFlow(val source: Flow<Preferences>, val store: ReviewStoreImpl) : Flow<Boolean> {
	override suspend fun collect(flowCollector: FlowCollector<Boolean>) {
		source.collect(
			object : FlowCollector<Preferences> {
				override suspend fun emit(preferences: Preferences) {
					val obj: Boolean = preferences[store.flashCardFrontPhraseKey] ?: true
					flowCollector.emit(obj)
				}
			}
		)
	}
}
