package com.torritra.feature.settings

import com.torritra.core.model.token.LocalTextToSpeechVoice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

internal suspend fun CoroutineScope.localTtsVoiceDefault(
    viewModel: ReaderSettingsViewModel,
    voices: Map<String, LocalTextToSpeechVoice>
) {
    // An existing local voice for the active language is kept as is.
    if (voices[viewModel.lessonState.activeLanguage()] != null) return
    val defaultVoice = viewModel.localTtsManager.getVoice(
        viewModel.lessonState.activeLanguage()
    ).firstOrNull()

    // Only the first voice the manager returns becomes the default.
    if (defaultVoice != null) {
        val voiceMap = viewModel.ttsStore.localLanguageVoices.first().toMutableMap()
        voiceMap[viewModel.lessonState.activeLanguage()] = defaultVoice
        viewModel.ttsStore.setLocalLanguageVoices(voiceMap)
    } else {
        // No local voice is available for the current language
        viewModel.ttsStore.setLocalVoicesMissing(true)
    }
}
