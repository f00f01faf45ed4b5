package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import kotlinx.coroutines.flow.FlowCollector
import com.squareup.moshi.Types

/**
 * Maps each Preferences snapshot to the decoded autoplay TTS map (per review mode) and passes it downstream; every
 * upstream emission produces one emission.
 */
public class AutoplayTTSStatusesCollector<T>(
  public val downstream: FlowCollector<Any>,
  public final val store: ReviewStoreImpl,
) : FlowCollector<T> {
  public override suspend fun emit(value: T) {
    // The cast throws ClassCastException if upstream emits anything but Preferences.
    `value` as Preferences
    val mapAdapter: JsonAdapter<Map<String, Boolean>> =
        this@AutoplayTTSStatusesCollector.store.moshi.adapter(
            Types.newParameterizedType(Map::class.java, String::class.java, Boolean::class.javaObjectType),
            Util.NO_ANNOTATIONS,
            null,
        )
    // Stored as JSON; a missing entry is read as an empty object.
    val wordLanguages: Map<String, Boolean>? =
        mapAdapter.fromJson(`value`[this@AutoplayTTSStatusesCollector.store.autoplayTTSStatusesKey] ?: "{}")
    val collector: FlowCollector<Any> = this@AutoplayTTSStatusesCollector.downstream
    // A JSON null literal decodes to null, so it is replaced with an empty map and downstream
    // never sees null.
    val mapped: Map<String, Boolean> = if (`wordLanguages` != null) `wordLanguages` else emptyMap()
    collector.emit(mapped)
  }
}
