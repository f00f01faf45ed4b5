/*
 * Loads text-to-speech voices for the bound language code without forcing a refresh, and stores
 * each resource's non-null voice data in the view model.
 */
package com.torritra.feature.settings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CoroutineScope.syncTtsVoices(viewModel: SettingsSelectionViewModel) {
    // An upstream error is printed and ends the flow quietly instead of reaching the caller.
    viewModel.ttsVoicesUseCase.execute(languageCode = viewModel.bindings.languageCode(), forceRefresh = false)
        .catch { e ->
            e.printStackTrace()
        }
        .collectLatest { resource ->
            val ttsVoices = resource.data
            if (ttsVoices != null) {
                viewModel.ttsVoices.value = ttsVoices
            }
        }
}
