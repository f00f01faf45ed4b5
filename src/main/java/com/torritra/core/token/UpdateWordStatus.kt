/*
 * Saves a status for the current token, then runs side effects: it counts known words toward a
 * tutorial prompt, starts a delayed data refresh and, if asked, reloads the token state.
 */
package com.torritra.core.token

import com.torritra.core.model.status.WordStatus
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal suspend fun TokenViewModel.updateWordStatus(
    status: String,
    refresh: Boolean
) {
    wordStatusRepository.updateWordStatus(
        userSession.languageCode(),
        course.id,
        meaningState.flow.value?.text ?: "",
        status,
        ""
    )
    // Only a Known status advances the tutorial count.
    if (status == WordStatus.Known.value) {
        tutorialPreferences.increaseKnownCount()
        val tutSawKnownWord =
            tutorialPreferences.preferences.getInt(
                "tutorial_known_words",
                0
            )
        // Prompt the tutorial on the 5th and 15th known word
        if (
            (tutSawKnownWord == 5 || tutSawKnownWord == 15)
            && !tutorialProgressStoreProvider.get().first<Boolean>()
        ) {
            appScope.launch {
                showTutorialPrompt()
            }
        }
    }
    // This runs for every status, waits two seconds without blocking this call, and then
    // refreshes.
    appScope.launch {
        delay(2000L)
        dataRepository.refresh()
    }
    if (refresh) {
        refreshTokenState()
    }
}
