/*
 * Cold Flow of the decoded betaLanguageWarningKey map: every collect call collects the upstream
 * preferences anew through a fresh BetaLanguageWarningCollector.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BetaLanguageWarningFlow(
    private val upstream: Flow<Preferences>,
    private val store: PreferenceStoreImpl
) : Flow<Map<String, Boolean>> {
    override suspend fun collect(collector: FlowCollector<Map<String, Boolean>>) {
        upstream.collect(BetaLanguageWarningCollector(collector, store))
    }
}
