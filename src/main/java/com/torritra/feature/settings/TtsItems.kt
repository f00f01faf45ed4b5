package com.torritra.feature.settings

import com.torritra.core.model.token.LocalTextToSpeechVoice
import com.torritra.core.model.token.TextToSpeechVoice
import kotlinx.coroutines.flow.FlowCollector

/**
 * Builds the TTS and reader toggles and emits them once; every cast assumes its state value is
 * already a non-null Boolean or String.
 */
internal suspend fun ReaderSettingsViewModel.ttsItems(collector: FlowCollector<List<Any>>) {
    val results = mutableListOf<Any>()
    results.add(
        PageAdapter.Header(title = 2132084072)
    )
    results.add(
        PageAdapter.Switch(
            title = 2132083981,
            description = 2132083794,
            isChecked = autoPlayTextToSpeech.value as Boolean,
            viewKey = ViewKeys.AutoPlayTextToSpeech,
            false,
        )
    )
    results.add(
        PageAdapter.Switch(
            title = 2132084037,
            description = 2132083794,
            isChecked = stopAudioToPlayTts.value as Boolean,
            viewKey = ViewKeys.StopAudioToPlayTTS,
            false,
        )
    )
    // The voice dropdown appears only once a remote voice map is loaded, even when local voices
    // are in use.
    if (ttsVoices.value != null) {
        results.add(PageAdapter.Divider)
        // The selected voice comes either from the device's local voices or from the remote voice list
        val voices = if (!(useRemoteVoices.value as Boolean)) {
            (localVoices.value as Map<String, LocalTextToSpeechVoice>?)?.let {
                // Voices are keyed by the current profile key; a missing entry yields a null title
                // here.
                it[userSession.currentLanguage()]
            }?.title
        } else {
            (ttsVoices.value as Map<String, TextToSpeechVoice>?)?.let { it[userSession.currentLanguage()] }?.title
                ?: ""
        }
        // Local lookups may give a null value, while remote lookups fall back to an empty string.
        results.add(
            PageAdapter.Dropdown(
                title = 2132084364,
                description = 2132083794,
                viewKey = ViewKeys.TTSVoice,
                value = voices,
            )
        )
    }
    results.add(PageAdapter.Divider)
    results.add(
        PageAdapter.Header(2132084061)
    )
    results.add(
        PageAdapter.Switch(
            title = 2132084022,
            description = 2132083794,
            isChecked = pagesMovesToKnown.value as Boolean,
            viewKey = ViewKeys.PagesMovesToKnown,
            false,
        )
    )
    results.add(PageAdapter.Divider)
    results.add(
        PageAdapter.Switch(
            title = 2132083980,
            description = 2132083794,
            isChecked = autoCreateLingQs.value as Boolean,
            viewKey = ViewKeys.AutoCreateLingQs,
            false,
        )
    )
    results.add(PageAdapter.Divider)
    results.add(
        PageAdapter.Switch(
            title = 2132083988,
            description = 2132083794,
            isChecked = cwtMeanings.value as Boolean,
            viewKey = ViewKeys.CwtMeanings,
            false,
        )
    )
    results.add(PageAdapter.Divider)
    results.add(
        PageAdapter.Switch(
            title = 2132084014,
            description = 2132083794,
            isChecked = mergeMeanings.value as Boolean,
            viewKey = ViewKeys.MergeMeanings,
            false,
        )
    )
    results.add(PageAdapter.Divider)
    results.add(
        PageAdapter.Switch(
            title = 2132083806,
            description = 2132083794,
            isChecked = showStatusBar.value as Boolean,
            viewKey = ViewKeys.StatusBar,
            false,
        )
    )
    results.add(PageAdapter.Divider)
    results.add(
        PageAdapter.Switch(
            title = 2132084027,
            description = 2132083794,
            isChecked = tapToPage.value as Boolean,
            viewKey = ViewKeys.TapToPage,
            false,
        )
    )
    results.add(PageAdapter.Divider)
    results.add(
        PageAdapter.Switch(
            title = 2132084026,
            description = 2132083794,
            isChecked = showStreakMilestones.value as Boolean,
            viewKey = ViewKeys.StreakMilestonesShow,
            false,
        )
    )
    results.add(PageAdapter.Divider)
    results.add(
        PageAdapter.Switch(
            title = 2132083423,
            description = 2132083794,
            isChecked = showVocabulary.value as Boolean,
            viewKey = ViewKeys.ShowVocabulary,
            false,
        )
    )
    // No divider precedes this switch or the next, so the three vocabulary-related switches sit
    // together.
    results.add(
        PageAdapter.Switch(
            title = 2132083791,
            description = 2132083792,
            isChecked = showRelatedPhrasesHighlight.value as Boolean,
            viewKey = ViewKeys.ShowRelatedPhrasesHighlight,
            false,
        )
    )
    results.add(
        PageAdapter.Switch(
            title = 2132083976,
            description = 2132083977,
            isChecked = audioUnderline.value as Boolean,
            viewKey = ViewKeys.AudioUnderline,
            false,
        )
    )
    // A single emit per call; later state changes need another call to refresh the list.
    collector.emit(results)
}
