package com.torritra.core.player

import android.media.MediaPlayer
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.datastore.ProfileStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import javax.inject.Inject
import javax.inject.Singleton

/** Plays parts of a lesson's audio from the server, and tells where in the audio it is. */
@Singleton
class AudioPlayer @Inject constructor(
    private val lessonRepository: LessonRepository,
    private val profileStore: ProfileStore,
) {
    private var player: MediaPlayer? = null
    private val timestamps = MutableStateFlow(0L)

    /** The position in milliseconds while a part plays, and 0 once it stops. */
    fun timestamps(): Flow<Long> = timestamps

    /** Plays the lesson's audio from [start] to [end] seconds. */
    suspend fun playSentence(
        lessonId: Int,
        start: Double,
        end: Double,
        speed: Float,
        lessonTitle: String?,
        sentenceTitle: String,
    ) {
        val url = lessonRepository.getLessonAudio(lessonId, profileStore.activeLanguage()).data ?: return
        release()
        val player = withContext(Dispatchers.IO) {
            MediaPlayer().apply {
                setDataSource(url)
                prepare()
            }
        }
        this.player = player
        player.playbackParams = player.playbackParams.setSpeed(speed)
        player.seekTo((start * 1000).toInt())
        player.start()
        while (this.player === player && player.isPlaying && player.currentPosition < end * 1000) {
            timestamps.value = player.currentPosition.toLong()
            delay(100)
        }
        if (this.player === player) pause()
    }

    fun pause() {
        player?.takeIf { it.isPlaying }?.pause()
        timestamps.value = 0L
    }

    fun release() {
        player?.release()
        player = null
        timestamps.value = 0L
    }
}
