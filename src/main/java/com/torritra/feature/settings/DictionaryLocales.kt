/*
 * Suspends until the repository's dictionary-locale flow, run on the view model's dispatcher,
 * emits, then returns that first value.
 */
package com.torritra.feature.settings

import com.torritra.core.model.language.Language
import com.torritra.core.model.user.Profile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn

internal suspend fun dictionaryLocales(
    viewModel: SettingsSelectionViewModel,
    language: Language,
    profile: Profile,
) = viewModel.dictionaryRepository.dictionaryLocales().flowOn(viewModel.dispatcher).first()
