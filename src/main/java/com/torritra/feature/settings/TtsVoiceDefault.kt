/*
 * Fills in the repository's default text-to-speech voice for the current language when the given
 * map lacks one, then saves it into the stored map.
 */
package com.torritra.feature.settings

import com.torritra.core.model.token.TextToSpeechVoice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

internal suspend fun CoroutineScope.ttsVoiceDefault(
    viewModel: ReaderSettingsViewModel,
    voices: Map<String, TextToSpeechVoice>
) {
    if (voices[viewModel.userSession.currentLanguage()] != null) return
    // With no default voice, it saves nothing and sets no flag.
    val defaultVoice = viewModel.ttsRepository.getDefaultVoice(viewModel.userSession.currentLanguage()) ?: return
    // Merges into a fresh read of stored preferences, so other languages' voices are kept.
    val voiceMap = viewModel.preferences.ttsVoices().first().toMutableMap()
    voiceMap[viewModel.userSession.currentLanguage()] = defaultVoice
    viewModel.preferences.saveTextToSpeechVoices(voiceMap)
}
