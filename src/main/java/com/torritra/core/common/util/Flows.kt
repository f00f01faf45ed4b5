package com.torritra.core.common.util

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted

/** A flow of one-off events: no replay, and room for events that no one collects yet. */
fun <T> mutableEventFlow(): MutableSharedFlow<T> = MutableSharedFlow(extraBufferCapacity = 64)

/** Keeps a shared flow running while it has subscribers, and 5 s longer (a screen's rotation). */
val whileSubscribedStarted: SharingStarted = SharingStarted.WhileSubscribed(5_000)

/** Hands values to flows from the pieces that set them. */
object FlowUtils {
    /** Emits [value] to [flow], then runs [onEmitted] when one is given. */
    suspend fun <T> emitValue(value: T, flow: FlowCollector<T>, onEmitted: (() -> Unit)?) {
        flow.emit(value)
        onEmitted?.invoke()
    }
}
