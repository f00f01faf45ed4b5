/*
 * Returns the first profile emitted by the profile flow, which is collected on the view model's IO
 * dispatcher.
 */
package com.torritra.feature.settings

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn

class DictionaryLocalesLoader(private val viewModel: ReaderSettingsViewModel) {
    suspend fun load() =
        viewModel.profileRepository.profileFlow().flowOn(viewModel.ioDispatcher).first()
}
