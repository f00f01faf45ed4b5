/*
 * Creates a meaning for a term from its first translation, unless a non-premium account has used
 * up its word allowance.
 */
package com.torritra.feature.reader.stats

import com.torritra.core.analytics.data.LqAnalyticsValues
import kotlinx.coroutines.flow.first

internal suspend fun LessonCompleteVocabularyViewModel.onAddMeaning(
    term: String,
    status: Int,
) {
    val profileAccount = activeSession.accountFlow().first()
    // A missing limit counts as zero, so a non-premium account with wordsUsed 0 and no limit still
    // takes the limit branch.
    val maxWords = profileAccount.wordsLimit ?: 0
    if (profileAccount.wordsUsed >= maxWords && !activeSession.isPremium()) {
        limitReached.tryEmit(Unit)
        return
    }

    val languageId = activeSession.currentLanguage()
    val result = wordRepository.translate(languageId, term)
    // A null translation, or one with no meanings, adds nothing; when a meaning is added, the
    // translation's term is stored, not the input term.
    if (result != null) {
        val firstMeaning = result.meanings.firstOrNull()
        if (firstMeaning != null) {
            tokenRepository.addMeaning(
                lessonId = lessonId.value,
                languageId = activeSession.currentLanguage(),
                word = result.term,
                meaning = firstMeaning,
                status = status,
                tags = "",
                source = LqAnalyticsValues.TorriTraCreatedLocation.VocabImport.value,
                isImport = false,
            )
        }
    }
}
