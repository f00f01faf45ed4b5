/*
 * Writes one list of locales into the view model's shared state, setting its status and replacing
 * its availableLocales value.
 */
package com.torritra.feature.onboarding

import com.torritra.core.data.domain.DataResource
import com.torritra.core.model.language.DictionaryLocale
import kotlinx.coroutines.flow.update

/**
 * Responsible for updating the observable locales.
 */
internal class ObservableLocalesUpdater(private val viewModel: OnboardingDictionaryLocaleViewModel) {
    suspend fun update(result: List<DictionaryLocale>) {
        // An empty list sets LOADING and never SUCCESS. Status is set before availableLocales is
        // replaced.
        viewModel.status.value = if (result.isEmpty()) DataResource.Status.LOADING else DataResource.Status.SUCCESS
        viewModel.availableLocales.update { result }
    }
}
