/*
 * Feeds every sentence this lesson's flow emits into applySentenceNotes, suspending while the flow
 * stays active.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReaderPageViewModel.loadSentenceNotes(index: Int) =
    lessonRepository.getSentenceFlow(index, lessonId).collectLatest { sentence ->
        applySentenceNotes(sentence)
    }
