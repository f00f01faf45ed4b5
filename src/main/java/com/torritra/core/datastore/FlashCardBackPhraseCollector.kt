package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the isFlashCardBackPhraseActiveKey value of each Preferences snapshot, one emission per upstream value.
 */
public class FlashCardBackPhraseCollector<T>(
  public val downstream: FlowCollector<Any>,
  public final val store: ReviewStoreImpl,
) : FlowCollector<T> {
  public override suspend fun emit(value: T) {
    `value` as Preferences
    val collector: FlowCollector<Any> = this@FlashCardBackPhraseCollector.downstream
    // An unset key reads as true, so the flag defaults to on.
    val mapped: Boolean = `value`[this@FlashCardBackPhraseCollector.store.isFlashCardBackPhraseActiveKey] ?: true
    collector.emit(mapped)
  }
}
