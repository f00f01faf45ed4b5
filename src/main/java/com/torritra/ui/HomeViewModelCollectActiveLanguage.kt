/*
 * Handles each active language emission by clearing the loading flag and seeding a default
 * vocabulary search query. For a non-null language, it also stores default feed levels and the
 * reader font, then notifies the navigator. collectLatest cancels unfinished work for an older
 * language when a newer one arrives.
 */
package com.torritra.ui

import androidx.lifecycle.viewModelScope
import com.torritra.core.font.ReaderFont
import com.torritra.core.model.LearningLevel
import com.torritra.core.model.vocabulary.VocabularySearchQuery
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal suspend fun HomeViewModel.collectActiveLanguage(): Unit = repository.observeActiveLanguage().collectLatest { language ->
        loadingState.setLoading(false)
        // This runs in its own viewModelScope coroutine, so collectLatest does not cancel it, and
        // it also runs when the language is null.
        viewModelScope.launch {
            if (userRepository.vocabularySearchQueries().first()[repository.activeLanguageCode()] == null) {
                userRepository.saveVocabularySearchQueries(userRepository.vocabularySearchQueries().first().toMutableMap().apply {
                    put(repository.activeLanguageCode(), VocabularySearchQuery())
                })
            }
        }
        language ?: return@collectLatest
        // Store the language's feed level flags per learning level if none are saved for it yet
        if (preferences.feedLevels().first()[repository.activeLanguageCode()] == null) {
            // Levels pair by position: with ["true","false",…] the first LearningLevel gets true
            // and the second false. Any string other than "true" (ignoring case) gives false, and
            // the list needs one entry per level.
            language.feedLevels?.let { tokenLevels: List<String> ->
                preferences.saveFeedLevels(
                    mapOf(
                        repository.activeLanguageCode() to LearningLevel.values()
                            .mapIndexed { i, level ->
                                level to tokenLevels[i].toBoolean()
                            }.toMap()
                    )
                )
            }
        }
        // Save the default reader font for the language if none is stored yet
        if (preferences.readerFonts().first()[repository.activeLanguageCode()] != null) {
            navigator.onLanguageChanged(language.code)
        } else {
            preferences.saveReaderFonts(preferences.readerFonts().first().toMutableMap().apply {
                put(repository.activeLanguageCode(), ReaderFont.defaultFont(language.code))
            })
            navigator.onLanguageChanged(language.code)
        }
    }
