package com.torritra.feature.playlist

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CoroutineScope.collectLessonsFlow(model: PlaylistViewModel)
= model.lessonsFlow.collectLatest { items ->
      if (!model.isLoading.value) {
        val value = model.lessonsOf()
        model.lessons.value = value
      }
      // Refresh the counters for every lesson in the new list
      val ids = items.map { it.id }
      // Ids follow the emitted list, so duplicates are passed on; an empty list passes an empty
      // list.
      model.getLessonCounters(ids)
      // A newer emission cancels this unfinished call, since collectLatest restarts the block.
      model.fetchLessonCounters(ids)
    }
