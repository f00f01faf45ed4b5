/*
 * Sends every edited sentence, then saves the lesson while mirroring the save flow's status into
 * isLoading. It signals completion with one emission on events.
 */
package com.torritra.feature.edit

import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.domain.reportError
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.update

/**
 * Overwrites the flag with the given value whatever it held before.
 */
private fun MutableStateFlow<Boolean>.setLoading(
    loading: Boolean,
) = update { loading }

internal suspend fun LessonEditParentViewModel.sendSentenceEdits() {
    isLoading.setLoading(true)
    sentenceEdits.sentenceIds().forEach { sentenceId ->
        lessonRepository.sendSentence(
            courseId = courseId,
            sentenceId = sentenceId,
            language = session.currentLanguageCode,
        )
    }
    // With no edited sentences the lesson save is skipped, loading is cleared and completion is
    // signalled at once.
    if (sentenceEdits.sentenceIds().isEmpty()) {
        isLoading.setLoading(false)
        events.tryEmit(Unit)
        return
    }

    lessonRepository.saveLesson(
        courseId = courseId,
        language = session.currentLanguageCode,
        isNew = true,
    ).onStart {
        isLoading.setLoading(true)
    }.collectLatest { resource ->
        when (resource.status) {
            DataResource.Status.LOADING -> isLoading.setLoading(true)
            DataResource.Status.SUCCESS -> isLoading.setLoading(false)
            else -> reportError(resource)
        }
    }
    // Reached only after the save flow finishes, because collectLatest suspends until then.
    events.tryEmit(Unit)
}
