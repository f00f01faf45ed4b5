/*
 * Returns the voice rows for the current learning language, mixing the default web voices passed
 * in with local voices reported by the audio player. Each row is selected when it equals the voice
 * stored for that language in the matching map; a null map selects nothing.
 */
package com.torritra.feature.settings

import com.torritra.core.model.token.LocalTextToSpeechVoice
import com.torritra.core.model.token.TextToSpeechVoice

suspend fun SettingsSelectionViewModel.voiceItems(
    defaultVoices: List<TextToSpeechVoice>,
    defaultVoiceMap: Map<String, TextToSpeechVoice>?,
    localVoices: Map<String, LocalTextToSpeechVoice>?,
    useWebVoices: Boolean,
): List<SettingsSelectionItem> {
    val resultItems = ArrayList<SettingsSelectionItem>()
    val localVoiceItems =
        audioPlayer.get().getLocalVoices(bindings.currentLanguage()).map { voice ->
            SettingsSelectionItem.Item(
                key = ViewKeys.TTSVoice,
                label = voice.title,
                type = voice.name,
                isSelected = localVoices?.get(bindings.currentLanguage()) == voice,
                value = 0,
            )
        }
    // Web voices use their title as the type, whereas local voices use their name.
    val defaultVoiceItems =
        defaultVoices.map { voice ->
            SettingsSelectionItem.Item(
                key = ViewKeys.TTSVoice,
                label = voice.title,
                type = voice.title,
                isSelected = defaultVoiceMap?.get(bindings.currentLanguage()) == voice,
                value = 0,
            )
        }
    // Without local voices only the web list is shown, with no headers or web-voice switch;
    // otherwise the switch sits under the web header before the local section.
    if (localVoiceItems.isEmpty()) {
        resultItems.addAll(defaultVoiceItems)
    } else {
        resultItems.add(SettingsSelectionItem.Header(title = R.string.settings_voices_web_voices))
        resultItems.add(SettingsSelectionItem.Switch(key = ViewKeys.UseWebVoices, value = useWebVoices))
        resultItems.addAll(defaultVoiceItems)
        resultItems.add(SettingsSelectionItem.Header(title = R.string.settings_voices_local_voices))
        resultItems.addAll(localVoiceItems)
    }
    return resultItems
}
