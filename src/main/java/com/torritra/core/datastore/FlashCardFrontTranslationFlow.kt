package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits one Boolean per Preferences snapshot from source; unlike most flags here, an unset
 * flashCardFrontTranslationKey reads as false.
 */
class FlashCardFrontTranslationFlow(val source: Flow<Preferences>, val store: ReviewStoreImpl) : Flow<Boolean> {
	override suspend fun collect(flowCollector: FlowCollector<Boolean>) {
		source.collect(
			object : FlowCollector<Preferences> {
				override suspend fun emit(preferences: Preferences) {
					val obj: Boolean = preferences[store.flashCardFrontTranslationKey] ?: false
					flowCollector.emit(obj)
				}
			}
		)
	}
}
