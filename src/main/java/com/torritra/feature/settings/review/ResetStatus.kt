package com.torritra.feature.settings.review

import com.torritra.feature.settings.ViewKeys

/**
 * Views without a matching branch are ignored, so nothing is cleared for them.
 */
internal suspend fun ReviewSettingsViewModel.resetStatus(view: ViewKeys) {
    when (view) {
        ViewKeys.Flashcards -> {
            // Each branch clears one review type, always passing true.
            reviewSettingsRepository.clearFlashcards(true)
        }

        ViewKeys.ReverseFlashcards -> {
            reviewSettingsRepository.clearReverseFlashcards(true)
        }

        ViewKeys.Cloze -> {
            reviewSettingsRepository.clearCloze(true)
        }

        ViewKeys.MultipleChoice -> {
            reviewSettingsRepository.clearMultipleChoice(true)
        }

        ViewKeys.Dictation -> {
            reviewSettingsRepository.clearDictation(true)
        }

        ViewKeys.Unscramble -> {
            reviewSettingsRepository.clearUnscramble(true)
        }

        ViewKeys.Speaking -> {
            reviewSettingsRepository.clearSpeaking(true)
        }

        ViewKeys.Matching -> {
            reviewSettingsRepository.clearMatching(true)
        }

        else -> Unit
    }
}
