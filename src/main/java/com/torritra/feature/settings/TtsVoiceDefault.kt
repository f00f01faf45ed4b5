package com.torritra.feature.settings

import com.torritra.core.model.token.TextToSpeechVoice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

internal suspend fun CoroutineScope.ttsVoiceDefault(
    viewModel: ReaderSettingsViewModel,
    voices: Map<String, TextToSpeechVoice>
) {
    // Returns early when the active language already has a voice, so a user's choice is never
    // overwritten.
    if (voices[viewModel.lessonState.activeLanguage()] != null) return
    val defaultVoice = viewModel.ttsRepository.getDefaultVoice(viewModel.lessonState.activeLanguage()) ?: return
    // Reads the latest stored map and changes only the active language's entry, keeping voices set
    // for other languages.
    val voiceMap = viewModel.ttsStore.languageVoices.first().toMutableMap()
    voiceMap[viewModel.lessonState.activeLanguage()] = defaultVoice
    viewModel.ttsStore.setLanguageVoices(voiceMap)
}
