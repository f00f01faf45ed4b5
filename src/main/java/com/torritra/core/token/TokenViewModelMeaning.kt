/*
 * For each non-null meaning state, restarts the dictionaries job, sets up Asian script, may play
 * the term, then loads its grammar tags.
 */
package com.torritra.core.token

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first

internal suspend fun TokenViewModel.collectMeaningState() {
    meaningFlow.collectLatest { meaningState ->
        if (meaningState == null) {
            return@collectLatest
        }

        // Cancelling first keeps at most one dictionaries fetch alive per state.
        activeDictionariesJob?.cancel()
        activeDictionariesJob = fetchActiveDictionaries()

        setupAsianScript(
            meaningState = meaningState,
        )

        val showFurigana = preferences.isAsianScriptEnabled().first()
        if (showFurigana && !isPlaying.value) {
            if (settings.enabled) {
                playbackTermAction()
            }
        }

        getGrammarTags(meaningState.term())
    }
}
