/*
 * Makes sure the current language has a stored local text-to-speech voice. If the given map
 * already has one, nothing changes; otherwise the first voice the audio player lists is saved, or
 * the missing-voices flag is set when there is none.
 */
package com.torritra.feature.settings

import com.torritra.core.model.token.LocalTextToSpeechVoice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

internal suspend fun CoroutineScope.localTtsVoiceDefault(
    viewModel: ReaderSettingsViewModel,
    voices: Map<String, LocalTextToSpeechVoice>
) {
    // Returns early when an entry exists, so a chosen voice is never replaced.
    if (voices[viewModel.userSession.currentLanguage()] != null) return
    val defaultVoice = viewModel.audioPlayer.getLocalVoices(
        viewModel.userSession.currentLanguage()
    ).firstOrNull()

    if (defaultVoice != null) {
        // Reads the stored map again so other languages' voices are kept in the save.
        val voiceMap = viewModel.preferences.localTtsVoices().first().toMutableMap()
        voiceMap[viewModel.userSession.currentLanguage()] = defaultVoice
        viewModel.preferences.saveLocalTextToSpeechVoices(voiceMap)
    } else {
        // No local voice is available for the current language
        viewModel.preferences.setLocalVoicesMissing(true)
    }
}
