/*
 * Streams the dictionary locale list from the language repository into the collector, re-emitting
 * each value that flow produces until it completes.
 */
package com.torritra.feature.edit

import com.torritra.core.model.language.DictionaryLocale
import com.torritra.core.model.language.Language
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class SentenceEditPageViewModelLoadLocales(
    private val viewModel: SentenceEditPageViewModel,
) {
    suspend operator fun FlowCollector<List<DictionaryLocale>?>.invoke(language: Language) {
        emitAll(viewModel.languageRepository.getDictionaryLocales())
    }
}
