package com.torritra.core.player

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.torritra.core.datastore.UtilStore
import com.torritra.core.download.DownloadItem
import com.torritra.core.download.DownloadManagerDelegate
import com.torritra.core.download.DownloadState
import com.torritra.core.model.language.AppUsageType
import com.torritra.core.network.ApiService
import com.torritra.core.network.requests.RequestAppUsageStat
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The player of the reader and the playlists: plays the queued lessons' downloaded audio one after
 * another, downloads a track that isn't there yet, and keeps each track's position.
 */
@Singleton
class PlayerControllerImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    val scope: CoroutineScope,
    val downloadManager: DownloadManagerDelegate,
    val utilStore: UtilStore,
    val playerStatus: PlayerStatusViewModelDelegate,
    private val api: ApiService,
) {
    /** ExoPlayer is called on the thread that made it, the main one. */
    val dispatcher: CoroutineDispatcher = Dispatchers.Main
    val player: ExoPlayer = ExoPlayer.Builder(context).build()
    val mediaQueue = mutableListOf<PlayerContentItem>()
    var currentQueueItem: PlayerContentItem? = null
    var pollingJob: Job? = null
    private var enabled = true

    init {
        player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (player.playbackState == Player.STATE_ENDED) return
                setEvent(if (isPlaying) PlayerEvent.Playing else PlayerEvent.Paused)
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) setEvent(PlayerEvent.Ended)
            }
        })
        scope.launch { collectAudioSources() }
        scope.launch { collectDownloadStates() }
        scope.launch { collectPlayerStates() }
    }

    fun playerState(): MutableStateFlow<PlayerState> = playerStatus.controlState

    /** The current track, whether it plays, and its kept seconds. */
    fun playbackState(): StateFlow<Triple<PlayerContentItem?, Boolean, Int>> = playerStatus.currentTrackState

    fun isPlaying(): Boolean = player.isPlaying

    /** A disabled player stops and plays nothing until it is enabled again. */
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        if (!enabled) pause()
    }

    /** Plays [item] from its kept position; an item not in the queue is played alone. */
    fun play(item: PlayerContentItem) {
        if (!enabled) return
        if (mediaQueue.none { it.lessonId == item.lessonId }) {
            mediaQueue.clear()
            mediaQueue.add(item)
        }
        scope.launch(dispatcher) { loadAndPrepareTrack(item, autoPlay = true) }
    }

    fun send(command: PlayerCommand) {
        when (command) {
            PlayerCommand.Play -> if (enabled) player.play()
            PlayerCommand.Pause -> pause()
            PlayerCommand.Next -> playNext()
            PlayerCommand.Previous -> playPrevious()
        }
    }

    fun pause() = player.pause()

    fun start() = send(PlayerCommand.Play)

    /** Plays the current track again from its start. */
    fun replay() {
        seekTo(0)
        start()
    }

    /** Moves to [positionMs] of the current track, and keeps it as the track's position. */
    fun seekTo(positionMs: Long) {
        player.seekTo(positionMs)
        playerStatus.playerState.update { it.copy(position = positionMs) }
        currentQueueItem?.let { scope.launch { seekTo(it, (positionMs / 1000).toInt()) } }
    }

    fun seekBy(offsetMs: Long) = seekTo((player.currentPosition + offsetMs).coerceAtLeast(0))

    fun setSpeed(speed: PlaybackSpeed) {
        player.setPlaybackSpeed(speed.value)
        playerStatus.speedState.value = speed
    }

    fun playNext() = playAt(1)

    fun playPrevious() = playAt(-1)

    private fun playAt(offset: Int) {
        val index = mediaQueue.indexOfFirst { it.lessonId == currentQueueItem?.lessonId } + offset
        mediaQueue.getOrNull(index)?.let { play(it) }
    }

    /** Loads the track's file from its kept position; a track not downloaded yet is downloaded first and loaded when it is there. */
    suspend fun loadAndPrepareTrack(track: PlayerContentItem, autoPlay: Boolean) {
        currentQueueItem = track
        // A track loaded hasn't played yet: the last one's end isn't taken for its own.
        playerStatus.controlState.update { it.copy(currentItem = track, playback = Playback()) }
        val file = File("${context.filesDir}/tracks/${track.lessonId}.mp3")
        if (!file.exists()) {
            player.stop()
            downloadManager.downloadTrack(DownloadItem(track.language, track.lessonId, track.audio, false), playOnDownload = autoPlay)
            return
        }
        val seconds = utilStore.observeTrackSeconds().first()[track.lessonId] ?: 0
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(file)), seconds * 1000L)
        player.setPlaybackSpeed(playerStatus.speedState.value.value)
        player.prepare()
        player.playWhenReady = autoPlay && enabled
        updateTrack(track, autoPlay && enabled)
    }

    private fun setEvent(event: PlayerEvent) {
        playerStatus.controlState.update {
            it.copy(
                status = if (event == PlayerEvent.Playing) PlayerStatus.Playing else it.status.takeIf { status -> status != PlayerStatus.Playing } ?: PlayerStatus.Active,
                playback = Playback(event),
            )
        }
        currentQueueItem?.let { scope.launch { updateTrack(it, event == PlayerEvent.Playing) } }
    }

    /** The position of the audio, shown and kept each second while it plays. */
    internal suspend fun updatePlayerPosition() {
        val item = currentQueueItem ?: return
        val position = player.currentPosition
        playerStatus.playerState.update { it.copy(position = position) }
        syncPlaybackPosition()
        scheduledUpdate(item, position / 1000)
    }

    fun notifyQueueChanged() {
        playerStatus.controlState.update { it.copy(currentItem = currentQueueItem) }
    }

    fun notifyDownloadState(progress: Int, lessonId: Int) {
        playerStatus.statusState.value = PlaybackStatus(progress, lessonId)
    }

    /** A track's file is there: the current track is loaded, and plays when its download was asked to. */
    suspend fun notifyDownloadFinished(state: DownloadState.Downloading<DownloadItem>) {
        notifyDownloadState(100, state.download.lessonId)
        val track = currentQueueItem?.takeIf { it.lessonId == state.download.lessonId } ?: return
        // A download under way is reported ready at once when it is asked for again: its own end
        // loads the track (loading it before would ask for it again, round and round).
        if (!File("${context.filesDir}/tracks/${track.lessonId}.mp3").exists()) return
        loadAndPrepareTrack(track, autoPlay = state.playOnDownload)
    }

    /** The track ends: it starts from the beginning next time, and its length counts as listened. */
    suspend fun notifyPlaybackEnded() {
        val item = currentQueueItem ?: return
        trackEnded(item.lessonId)
        playerStatus.updateListenStat(item.language, (player.duration / 1000).toInt(), player.playbackParameters.speed.toDouble())
    }

    /** Counts the current track's length as the language's listening time. */
    fun trackUsage(type: AppUsageType) {
        val item = currentQueueItem ?: return
        scope.launch(dispatcher) {
            val minutes = player.duration.coerceAtLeast(0) / 60_000.0
            runCatching { api.appUsage(item.language, RequestAppUsageStat(listeningUsage = minutes.takeIf { type == AppUsageType.Listening })) }
        }
    }
}
