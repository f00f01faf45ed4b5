/*
 * Handles the next-lesson action by choosing a lesson reference and then either opening the
 * premium purchase or emitting that reference as an event.
 */
package com.torritra.feature.reader.stats

import androidx.lifecycle.viewModelScope
import com.torritra.core.model.lesson.LessonReference
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun LessonCompleteViewModel.nextLessonClicked() {
    // Uses the current lesson's reference first, otherwise builds one from nextLessonInfo; it
    // stays null when both are absent.
    val lessonReference = currentLesson.value?.reference ?: nextLessonInfo.value?.let {
        LessonReference(
            id = it.id,
            status = it.status,
            title = it.title,
            collectionTitle = null,
            image = it.image,
            url = it.source?.url,
            source = it.source?.name
        )
    }
    if (isPremiumLesson.value) {
        viewModelScope.launch {
            // Without a reference the id becomes 0.
            showBuyPremiumLesson(lessonReference?.id ?: 0)
        }
    } else {
        withContext(dispatcher) {
            nextLessonEvents.trySend(
                lessonReference
            )
        }
    }
}
