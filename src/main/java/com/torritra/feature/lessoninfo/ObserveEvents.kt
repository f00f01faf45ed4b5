/*
 * Turns each LessonInfoEvent from the view model's stream into an action: download, playlist
 * removal and save work runs in viewModelScope on its dispatcher, playlist choices go back as UI
 * events, and source searches navigate.
 */
package com.torritra.feature.lessoninfo

import androidx.lifecycle.viewModelScope
import com.torritra.core.common.util.launchNamed
import com.torritra.core.navigation.Destination
import kotlinx.coroutines.launch

internal suspend fun LessonInfoFragment.observeEvents() {
    viewModel.events.collect {
        when (it) {
            is LessonInfoEvent.Download -> {
                // Launched rather than awaited, so collection moves on to the next event while the
                // download runs.
                viewModel.viewModelScope.launch(viewModel.dispatcher) {
                    viewModel.downloadLesson(it.lesson)
                }
            }
            LessonInfoEvent.TogglePlaylist -> {
                val count = viewModel.playlistCount.value
                // Exactly one playlist holding the lesson removes it directly; other counts go
                // through a PlaylistChange UI event instead.
                if (count > 0 && (count == 1)) {
                    viewModel.viewModelScope.launch(viewModel.dispatcher) {
                        viewModel.removeLessonFromPlaylist(viewModel.lessonInfo.value?.playlistItemId.orEmpty())
                    }
                } else {
                    // userHasSelected is true for counts above one, e.g. 3, and false for 0; a
                    // null lessonInfo skips the event.
                    if (count > 1) {
                        viewModel.eventChannel.trySend(
                            LessonInfoUiEvent.PlaylistChange(viewModel.lessonInfo.value ?: return@collect, userHasSelected = true),
                        )
                    } else {
                        viewModel.eventChannel.trySend(
                            LessonInfoUiEvent.PlaylistChange(viewModel.lessonInfo.value ?: return@collect, userHasSelected = false),
                        )
                    }
                }
            }
            is LessonInfoEvent.SearchSource -> navGraphController.navigate(Destination.Search(it.sourceKey))
            LessonInfoEvent.UpdateSave -> {
                // Named after saveRequest's lesson id and given the view model's exception
                // handler.
                viewModel.viewModelScope.launchNamed(
                    viewModel.exceptionHandler,
                    viewModel.dispatcher,
                    "updateSave ${viewModel.saveRequest.lessonId}",
                ) {
                    viewModel.updateSave()
                }
            }
        }
    }
}
