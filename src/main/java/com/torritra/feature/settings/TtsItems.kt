/*
 * Builds a flat list of adapter rows and emits it once. The list has a TTS header with two
 * switches, an optional voice dropdown, and a second header followed by reader toggles. Each
 * switch's checked state is read from the view model's current value at build time. Dividers
 * separate most rows, but there is none between the two TTS switches or among the last three
 * switches.
 */
package com.torritra.feature.settings

import kotlinx.coroutines.flow.FlowCollector

/**
 * Builds the TTS and reader toggles and emits them once.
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
            isChecked = autoPlayTextToSpeech.value,
            viewKey = ViewKeys.AutoPlayTextToSpeech,
            false,
        )
    )
    results.add(
        PageAdapter.Switch(
            title = 2132084037,
            description = 2132083794,
            isChecked = stopAudioToPlayTts.value,
            viewKey = ViewKeys.StopAudioToPlayTTS,
            false,
        )
    )
    // The voice row appears only when ttsVoices is non-null, even when local voices would be used.
    // If ttsVoices is null, no dropdown is shown at all.
    if (ttsVoices.value != null) {
        results.add(PageAdapter.Divider)
        // The selected voice comes either from the device's local voices or from the remote voice list
        val voices = if (!useRemoteVoices.value) {
            // The local branch has no fallback. A null localVoices map, or no entry for the
            // current language, leaves the dropdown value null.
            localVoices.value?.let {
                // Voices are looked up by userSession.currentLanguage(), not by a profile passed
                // in.
                it[userSession.currentLanguage()]
            }?.title
        } else {
            // Unlike the local branch, a missing remote voice falls back to an empty string.
            ttsVoices.value?.let { it[userSession.currentLanguage()] }?.title
                ?: ""
        }
        results.add(
            PageAdapter.Dropdown(
                title = 2132084364,
                description = 2132083794,
                viewKey = ViewKeys.TTSVoice,
                value = voices,
            )
        )
    }
    // This divider is added whether or not the voice block ran, so it always separates the TTS
    // rows from the next header.
    results.add(PageAdapter.Divider)
    results.add(
        PageAdapter.Header(2132084061)
    )
    results.add(
        PageAdapter.Switch(
            title = 2132084022,
            description = 2132083794,
            isChecked = pagesMovesToKnown.value,
            viewKey = ViewKeys.PagesMovesToKnown,
            false,
        )
    )
    results.add(PageAdapter.Divider)
    results.add(
        PageAdapter.Switch(
            title = 2132083980,
            description = 2132083794,
            isChecked = autoCreateLingQs.value,
            viewKey = ViewKeys.AutoCreateLingQs,
            false,
        )
    )
    results.add(PageAdapter.Divider)
    results.add(
        PageAdapter.Switch(
            title = 2132083988,
            description = 2132083794,
            isChecked = cwtMeanings.value,
            viewKey = ViewKeys.CwtMeanings,
            false,
        )
    )
    results.add(PageAdapter.Divider)
    results.add(
        PageAdapter.Switch(
            title = 2132084014,
            description = 2132083794,
            isChecked = mergeMeanings.value,
            viewKey = ViewKeys.MergeMeanings,
            false,
        )
    )
    results.add(PageAdapter.Divider)
    results.add(
        PageAdapter.Switch(
            title = 2132083806,
            description = 2132083794,
            isChecked = showStatusBar.value,
            viewKey = ViewKeys.StatusBar,
            false,
        )
    )
    results.add(PageAdapter.Divider)
    results.add(
        PageAdapter.Switch(
            title = 2132084027,
            description = 2132083794,
            isChecked = tapToPage.value,
            viewKey = ViewKeys.TapToPage,
            false,
        )
    )
    results.add(PageAdapter.Divider)
    results.add(
        PageAdapter.Switch(
            title = 2132084026,
            description = 2132083794,
            isChecked = showStreakMilestones.value,
            viewKey = ViewKeys.StreakMilestonesShow,
            false,
        )
    )
    results.add(PageAdapter.Divider)
    results.add(
        PageAdapter.Switch(
            title = 2132083423,
            description = 2132083794,
            isChecked = showVocabulary.value,
            viewKey = ViewKeys.ShowVocabulary,
            false,
        )
    )
    // These last two switches are appended without dividers, so they sit directly under the
    // vocabulary switch.
    results.add(
        PageAdapter.Switch(
            title = 2132083791,
            description = 2132083792,
            isChecked = showRelatedPhrasesHighlight.value,
            viewKey = ViewKeys.ShowRelatedPhrasesHighlight,
            false,
        )
    )
    results.add(
        PageAdapter.Switch(
            title = 2132083976,
            description = 2132083977,
            isChecked = audioUnderline.value,
            viewKey = ViewKeys.AudioUnderline,
            false,
        )
    )
    // There is one emit per call, so any change to these values needs a fresh call to reach the
    // collector.
    collector.emit(results)
}
