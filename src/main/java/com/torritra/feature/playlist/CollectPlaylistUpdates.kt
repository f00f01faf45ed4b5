/*
 * Rebuilds the lesson list on each playlist update; an emission that arrives while loading changes
 * nothing here.
 */
package com.torritra.feature.playlist

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CoroutineScope.collectPlaylistUpdates(model: PlaylistViewModel)
= model.playlistUpdates.collectLatest {
      if (!model.isLoading.value) {
        val value = model.lessonsOf()
        model.lessons.value = value
      }
    }
