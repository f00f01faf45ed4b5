/*
 * Returns the first and last tokens of the sentence whose time window holds the player position.
 * It returns null unless isPlaying is true, the status is Playing and some sentence matches.
 */
package com.torritra.feature.reader

import com.torritra.core.model.lesson.LessonTranslationSentence
import com.torritra.core.player.PlayerState
import com.torritra.core.player.PlayerStatus
import com.torritra.core.player.PlaybackPosition

internal class PlayerPositionLookup {
    operator fun invoke(
        phrase: PhraseData,
        timing: PlaybackPosition,
        playerState: PlayerState,
        sentences: List<LessonTranslationSentence>,
        isPlaying: Boolean,
    ): Pair<ReaderToken?, ReaderToken?>? {
        return if (!isPlaying) {
            null
        } else {
            if (playerState.status == PlayerStatus.Playing) {
                // Sentence times are in seconds, the player position in milliseconds
                val position = sentences.find {
                    // Windows are half-open and a missing time counts as 0. Start 1.5 and end 3.2
                    // cover 1500 through 3199 ms.
                    timing.position >= ((it.startTime ?: 0.0) * 1000).toLong() &&
                        timing.position < ((it.endTime ?: 0.0) * 1000).toLong()
                }?.index ?: -1
                if (position != -1) {
                    // The matched sentence's index is compared with each token's sentenceIndex.
                    // With no such token, both ends are null inside a non-null pair.
                    val firstWord = phrase.tokens.firstOrNull { word ->
                        word.sentenceIndex == position
                    }
                    val lastWord = phrase.tokens.lastOrNull { word ->
                        word.sentenceIndex == position
                    }
                    firstWord to lastWord
                } else {
                    null
                }
            } else {
                null
            }
        }
    }
}
