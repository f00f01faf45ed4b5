/*
 * Sets hasActivitySettings true whenever the TTS voice count emitted for the current language
 * exceeds zero.
 */
package com.torritra.feature.settings.review

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReviewSettingsViewModel.observeActivitySettings() {
    val currentLanguage = userRepository.currentLanguage()
    ttsVoicesUseCase.execute(currentLanguage).collectLatest {
        hasActivitySettings.value = it > 0
    }
}
