/*
 * Pauses active playback when the preference says so, marks external term playback, then emits the
 * selected term or an empty string.
 */
package com.torritra.core.token

import kotlinx.coroutines.flow.first

internal suspend fun TokenViewModel.playbackTermAction() {
    if (player.isPlaying()) {
        val pauseHint = preferenceStore.pauseOnTermPlayback().first()
        if (pauseHint) {
            player.pause()
        }
    }

    externalPlaybackTerm.value = true

    termPlaybackEvents.tryEmit(uiStateToken.token.value?.term() ?: "")
}
