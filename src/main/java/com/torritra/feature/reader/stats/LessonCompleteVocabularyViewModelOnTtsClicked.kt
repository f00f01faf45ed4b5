/*
 * Speaks the text in the current language on a launched coroutine and returns to the caller at
 * once.
 */
package com.torritra.feature.reader.stats

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal fun LessonCompleteVocabularyViewModel.onTtsClicked(text: String) {
    viewModelScope.launch {
        audioPlayer.speak(activeSession.currentLanguage(), text, true)
    }
}
