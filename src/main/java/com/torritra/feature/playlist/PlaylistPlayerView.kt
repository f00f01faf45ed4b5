package com.torritra.feature.playlist

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import com.torritra.core.player.PlayerState

/** The playlist tab's player status: the lesson in play, whether it plays, and its kept position. */
class PlaylistPlayerView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {

    /** [item] is the playlist's row of the track, null when the track isn't in the list shown; [seconds] its kept position. */
    fun bind(item: PlaylistAdapter.Item?, isPlaying: Boolean, seconds: Int) {
        val title = (item as? PlaylistAdapter.Item.Lesson)?.lesson?.title.orEmpty()
        isVisible = true
        text = context.getString(
            if (isPlaying) R.string.playlist_player_playing else R.string.playlist_player_paused,
            title, DateUtils.formatElapsedTime(seconds.toLong()),
        )
    }

    /** The status goes while the player holds no lesson. */
    fun bind(state: PlayerState) {
        if (state.currentItem == null) isVisible = false
    }
}
