/*
 * Forwards every list emitted by the language repository's observeLanguages flow into the
 * collector, suspending until that flow completes.
 */
package com.torritra.ui

import com.torritra.core.model.language.Language
import com.torritra.core.model.user.Profile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun HomeViewModel.allLanguages(
    collector: FlowCollector<List<Language>>,
    activeProfile: Profile?,
) {
    collector.emitAll(languageRepository.observeLanguages())
}
