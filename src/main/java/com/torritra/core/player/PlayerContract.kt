package com.torritra.core.player

import com.squareup.moshi.JsonClass as JsonModel

/** The player's contract with the screens that show it (the reader's and the playlists'). */
object PlayerContract {
    /** What a track is: a lesson with its own audio, or an imported one whose audio is made by a voice. */
    enum class PlayerType { Lesson, Imported }
}

typealias PlayerType = PlayerContract.PlayerType

/** How the player stands in a screen: off, shown, shown large, or playing. */
enum class PlayerStatus { Idle, Active, Expanded, Playing }

/** What the player's audio is doing. */
sealed interface PlayerEvent {
    data object Idle : PlayerEvent
    data object Playing : PlayerEvent
    data object Paused : PlayerEvent
    data object Ended : PlayerEvent
}

/** The audio's side of the player state. */
data class Playback(val event: PlayerEvent = PlayerEvent.Idle)

/** The player as the screens see it. */
data class PlayerState(
    val status: PlayerStatus = PlayerStatus.Idle,
    val playback: Playback = Playback(),
    val currentItem: PlayerContentItem? = null,
    val shuffleEnabled: Boolean = false,
)

/** What a screen tells the player to do. */
enum class PlayerCommand { Play, Pause, Next, Previous }

/** Where the audio is, in milliseconds, and the length of the track last loaded. */
data class PlaybackPosition(val position: Long = 0, val lastKnownDurationMs: Int = 0)

/** How far the current track's download has come, in percent; 100 when its file is there. */
data class PlaybackStatus(val progress: Int = 0, val lessonId: Int = 0)

/** The speeds that the player offers. */
enum class PlaybackSpeed(val value: Float) {
    Slowest(0.5f), Slower(0.75f), Default(1f), Faster(1.25f), Fastest(1.5f)
}

/** A track of the player: a lesson's audio with what the player shows of it. */
@JsonModel(generateAdapter = true)
data class PlayerContentItem(
    val lessonId: Int,
    val audio: String,
    val lessonTitle: String,
    val lessonLevel: String,
    val courseTitle: String,
    val duration: Int,
    val imageUrl: String,
    val isDownloaded: Boolean,
    val courseId: Int,
    val language: String,
    val source: PlayingSource,
    val inPlaylistType: PlayerType = PlayerType.Lesson,
)

/** What the speaking and playing controls show: the text that sounds, whether it sounds, whether a list play asked for it, and whether its audio is still loading. */
data class ImageState(
    val currentText: String,
    val isSpeaking: Boolean,
    val shouldEmitUiEvent: Boolean,
    val isBuffering: Boolean,
) {
    /** The reader page's sentence audio: it can play, it plays, it loads. */
    val available: Boolean get() = true
    val active: Boolean get() = isSpeaking
    val animating: Boolean get() = isBuffering
}
