/*
 * Recomputes the model's lesson list on every lesson-state emission, without consulting the
 * loading flag.
 */
package com.torritra.feature.playlist

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CoroutineScope.collectLessonStateFlow(model: PlaylistViewModel)
= model.lessonStateFlow.collectLatest {
      val value = model.lessonsOf()
      model.lessons.value = value
    }
