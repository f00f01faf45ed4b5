package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the isFlashCardBackStatusActiveKey value of each Preferences snapshot, one emission per upstream value.
 */
public class FlashCardBackStatusCollector<T>(
  public val downstream: FlowCollector<Any>,
  public final val store: ReviewStoreImpl,
) : FlowCollector<T> {
  public override suspend fun emit(value: T) {
    `value` as Preferences
    val collector: FlowCollector<Any> = this@FlashCardBackStatusCollector.downstream
    // An unset key reads as true, so the flag defaults to on.
    val mapped: Boolean = `value`[this@FlashCardBackStatusCollector.store.isFlashCardBackStatusActiveKey] ?: true
    collector.emit(mapped)
  }
}
