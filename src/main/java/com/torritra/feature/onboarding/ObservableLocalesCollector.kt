/*
 * Follows the repository's stream of available locales and hands each list to a new
 * ObservableLocalesUpdater. collectLatest cancels an unfinished update when a newer list arrives.
 */
package com.torritra.feature.onboarding

import kotlinx.coroutines.flow.collectLatest

/**
 * Collects the observable locales.
 */
internal class ObservableLocalesCollector(
    private val viewModel: OnboardingDictionaryLocaleViewModel,
) {
    suspend operator fun invoke() {
        viewModel.localeRepository.observeAvailableLocales().collectLatest { locales ->
            ObservableLocalesUpdater(viewModel).update(locales)
        }
    }
}
