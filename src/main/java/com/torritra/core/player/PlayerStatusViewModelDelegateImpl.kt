/*
 * Holds the player state that screens observe as state flows, plus two operations. Only the track
 * list is exposed read-only and changed through setTracks; the other six flows are mutable by any
 * holder of the delegate. On creation it launches a collector on the application scope that
 * mirrors the stored seconds-per-lesson map into trackSeconds. updateListenStat also runs on that
 * scope with the IO dispatcher, so neither piece of work is tied to a caller's scope.
 */
package com.torritra.core.player

import com.torritra.core.data.repository.LessonRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import com.torritra.core.datastore.UtilStore

/** What the player's screens show of it, shared by them all. */
interface PlayerStatusViewModelDelegate {
    val tracks: StateFlow<List<PlayerContentItem>>
    /** Where the audio is. */
    val playerState: MutableStateFlow<PlaybackPosition>
    val controlState: MutableStateFlow<PlayerState>
    /** How far the current track's download has come. */
    val statusState: MutableStateFlow<PlaybackStatus>
    val speedState: MutableStateFlow<PlaybackSpeed>
    /**
     * The current item (null until first set), whether it is playing, and its saved seconds as
     * written by updateTrack.
     */
    val currentTrackState: MutableStateFlow<Triple<PlayerContentItem?, Boolean, Int>>
    /**
     * Lesson id to saved seconds, kept in step with the store by the init collector.
     */
    val trackSeconds: MutableStateFlow<Map<Int, Int>>
    fun setTracks(tracks: List<PlayerContentItem>)
    fun updateListenStat(language: String, savedSeconds: Int, playingSpeed: Double)
}

internal class PlayerStatusViewModelDelegateImpl(
    private val applicationScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher,
    private val utilStore: UtilStore,
    private val lessonRepository: LessonRepository
) : PlayerStatusViewModelDelegate {

    private val tracksState = MutableStateFlow<List<PlayerContentItem>>(emptyList())
    override val tracks: StateFlow<List<PlayerContentItem>> = tracksState.asStateFlow()

    override val playerState = MutableStateFlow(PlaybackPosition())
    override val controlState = MutableStateFlow(PlayerState())
    override val statusState = MutableStateFlow(PlaybackStatus())
    override val speedState = MutableStateFlow<PlaybackSpeed>(PlaybackSpeed.Default)
    override val currentTrackState = MutableStateFlow<Triple<PlayerContentItem?, Boolean, Int>>(Triple(null, false, 0))
    override val trackSeconds = MutableStateFlow<Map<Int, Int>>(emptyMap())

    init {
        applicationScope.launch(ioDispatcher) {
            // Each emitted map replaces the whole value, so entries removed from the store also
            // disappear here.
            utilStore.observeTrackSeconds().collectLatest { tracksMap ->
                trackSeconds.update { tracksMap }
            }
        }
    }

    override fun setTracks(tracks: List<PlayerContentItem>) {
        tracksState.value = tracks
    }

    /**
     * Returns at once and the repository call runs later, so callers get no result or error from
     * it.
     */
    override fun updateListenStat(language: String, savedSeconds: Int, playingSpeed: Double) {
        applicationScope.launch(ioDispatcher) {
            lessonRepository.updateListenStat(language, savedSeconds, playingSpeed)
        }
    }
}
