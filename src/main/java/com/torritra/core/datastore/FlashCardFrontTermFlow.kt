package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits one Boolean per Preferences snapshot from source, in order; an unset flashCardFrontTermKey
 * reads as true.
 */
class FlashCardFrontTermFlow(val source: Flow<Preferences>, val store: ReviewStoreImpl) : Flow<Boolean> {
	override suspend fun collect(flowCollector: FlowCollector<Boolean>) {
		source.collect(
			object : FlowCollector<Preferences> {
				override suspend fun emit(preferences: Preferences) {
					val obj: Boolean = preferences[store.flashCardFrontTermKey] ?: true
					flowCollector.emit(obj)
				}
			}
		)
	}
}
