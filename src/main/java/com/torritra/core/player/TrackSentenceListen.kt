/*
 * Passes the sentence, its index and the reference's current time value to the lesson repository.
 */
package com.torritra.core.player

import kotlin.jvm.internal.Ref

internal suspend fun TtsControllerImpl.trackSentenceListen(
    text: String,
    index: Int,
    tempListenTime: Ref.DoubleRef
) {
    lessonRepository.trackSentenceListen(text, index, tempListenTime.element)
}
