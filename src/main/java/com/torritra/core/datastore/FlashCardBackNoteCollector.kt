package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the isFlashCardBackNoteActiveKey value of each Preferences snapshot, one emission per upstream value.
 */
public class FlashCardBackNoteCollector<T>(
  public val downstream: FlowCollector<Any>,
  public final val store: ReviewStoreImpl,
) : FlowCollector<T> {
  public override suspend fun emit(value: T) {
    `value` as Preferences
    val collector: FlowCollector<Any> = this@FlashCardBackNoteCollector.downstream
    // Unlike the other flags, an unset key reads as false here.
    val mapped: Boolean = `value`[this@FlashCardBackNoteCollector.store.isFlashCardBackNoteActiveKey] ?: false
    collector.emit(mapped)
  }
}
