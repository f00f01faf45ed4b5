/*
 * Passes ConditionChecker a flag that is true while the word count for the current language code
 * is above zero.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collect
import util.ConditionChecker

internal suspend fun ReaderViewModel.observeWordCountCondition() {
    val code = languagePrefs.currentLanguageCode()
    wordRepository.observeWordCount(code).collect { count ->
        ConditionChecker.check(count > 0, wordCountCondition, null)
    }
}
