/*
 * Recomputes the model's lesson list on each playlist-flag emission, but skips it while the model
 * reports loading.
 */
package com.torritra.feature.playlist

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CoroutineScope.collectPlaylistFlag(model: PlaylistViewModel)
= model.playlistFlag.collectLatest {
        if (!model.isLoading.value) {
          val value = model.lessonsOf()
          model.lessons.value = value
        }
      }
