/*
 * Forwards every locale list from the locale repository's observeLocales flow into the collector
 * until that flow completes.
 */
package com.torritra.ui

import com.torritra.core.model.language.Language
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun HomeViewModel.locales(
    collector: FlowCollector<List<Locale>>,
    language: Language?,
) {
    collector.emitAll(localeRepository.observeLocales())
}
