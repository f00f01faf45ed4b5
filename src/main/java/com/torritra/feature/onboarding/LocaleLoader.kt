package com.torritra.feature.onboarding

import com.torritra.core.data.domain.DataResource

/**
 * Encapsulates the loading of the locales from the repository.
 */

internal class LocaleLoader(private val viewModel: OnboardingDictionaryLocaleViewModel) {
    /**
     * Fetch failures are not rethrown; any Exception only sets the status to ERROR, so callers
     * never see it.
     */
    suspend operator fun invoke() {
        try {
            viewModel.localeRepository.fetchLocales()
        } catch (e: Exception) {
            viewModel.status.value = DataResource.Status.ERROR
        }
    }
}
