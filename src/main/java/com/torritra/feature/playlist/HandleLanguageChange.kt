/*
 * Handles an active-language emission in one of two ways. If launchArgs asks for a different
 * language, it switches to that language. Otherwise, when no language was requested or the active
 * one already matches, it resets state and starts the loaders for lesson downloads, playlists and
 * playlist updates, plus a TTS check.
 */
package com.torritra.feature.playlist

import androidx.lifecycle.viewModelScope
import com.torritra.core.data.domain.DataResource
import com.torritra.core.model.language.Language
import jobs.observe
import jobs.observeUntilSuccess
import kotlinx.coroutines.launch

internal suspend fun PlaylistViewModel.handleLanguageChange(language: Language?) {
    // Switch to the requested language first when the active one differs
    if (launchArgs.languageCode.isNotBlank() && language?.code != launchArgs.languageCode) {
        languageRepository.setActiveLanguage(launchArgs.languageCode)
        // Shows loading while the switch is pending; if the repository then emits the new
        // language, collectLanguages calls this again and takes the else branch.
        loadingStatus.value = DataResource.Status.LOADING
    } else {
        resetState()
        // Each loader is registered with jobManager under its own key; the two playlist loaders
        // run on dispatcher, while the downloads observer and the TTS check use the scope's
        // default context.
        viewModelScope.observe(jobManager, "lessonDownloadsObservable") {
            getLessonDownloadsObservable()
        }
        viewModelScope.observeUntilSuccess(jobManager, dispatcher, "playlists") {
            getPlaylists()
        }
        viewModelScope.observeUntilSuccess(jobManager, dispatcher, "updatePlaylists") {
            updatePlaylists()
        }
        viewModelScope.launch {
            checkHasTTS()
        }
    }
}
