package com.torritra.feature.playlist

import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.model.playlist.Playlist
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/** What the playlist screens tell each other: a playlist renamed (old and new name), a playlist chosen, a playlist's lessons changed (its pk). */
@Singleton
class PlaylistEvents @Inject constructor() {
    private val renamed = mutableEventFlow<Pair<String, String>>()
    private val selected = mutableEventFlow<Playlist>()
    private val lessonsChanged = mutableEventFlow<Int>()

    fun playlistRenamed(): Flow<Pair<String, String>> = renamed

    fun playlistSelected(): Flow<Playlist> = selected

    fun rename(oldName: String, newName: String) = renamed.tryEmit(oldName to newName)

    fun select(playlist: Playlist) = selected.tryEmit(playlist)

    fun lessonsChanged(): Flow<Int> = lessonsChanged

    fun changeLessons(playlistId: Int) = lessonsChanged.tryEmit(playlistId)
}
