package com.torritra.feature.reader.stats

import androidx.lifecycle.viewModelScope
import com.torritra.feature.reader.LessonReferenceFlow
import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.common.util.launchTask

/**
 * collectLatest cancels the previous block on each new index, but cards are fetched in a
 * separately launched task; the task's one key cancels the earlier fetch instead.
 */
internal suspend fun LessonCompleteVocabularyViewModel.loadLessonCards() {
    LessonReferenceFlow(lessonId, 1).collectLatest { idx ->
        loadCardsForIndex(idx)
    }
}

private fun LessonCompleteVocabularyViewModel.loadCardsForIndex(idx: Int) {
    launchTask(
        viewModelScope,
        jobs,
        jobStates,
        "cards",
    ) {
        fetchCards(idx)
    }
}
