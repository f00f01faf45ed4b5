package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Receives Preferences snapshots and forwards isClozeActiveKey, reading an unset key as true.
 */
class ClozeActiveCollector(val flowCollector: FlowCollector<Boolean>, val store: ReviewStoreImpl) : FlowCollector<Preferences> {
	override suspend fun emit(preferences: Preferences) {
		val obj: Boolean = preferences[store.isClozeActiveKey] ?: true
		flowCollector.emit(obj)
	}
}
