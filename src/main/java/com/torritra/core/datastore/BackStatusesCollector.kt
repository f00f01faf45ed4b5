package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import kotlinx.coroutines.flow.FlowCollector
import com.squareup.moshi.Types

/**
 * Maps each Preferences snapshot to the decoded back status map (per review mode) and passes it downstream;
 * every upstream emission produces one emission.
 */
public class BackStatusesCollector<T>(
  public val downstream: FlowCollector<Any>,
  public final val store: ReviewStoreImpl,
) : FlowCollector<T> {
  public override suspend fun emit(value: T) {
    // The cast throws ClassCastException if upstream emits anything but Preferences.
    `value` as Preferences
    val mapAdapter: JsonAdapter<Map<String, Boolean>> =
        this@BackStatusesCollector.store.moshi.adapter(
            Types.newParameterizedType(Map::class.java, String::class.java, Boolean::class.javaObjectType),
            Util.NO_ANNOTATIONS,
            null,
        )
    // Stored as JSON; a missing entry is read as an empty object.
    val fragmentLanguages: Map<String, Boolean>? =
        mapAdapter.fromJson(`value`[this@BackStatusesCollector.store.backStatusesKey] ?: "{}")
    val collector: FlowCollector<Any> = this@BackStatusesCollector.downstream
    // A JSON null literal decodes to null, so it is replaced with an empty map and downstream
    // never receives null.
    val mapped: Map<String, Boolean> = if (`fragmentLanguages` != null) `fragmentLanguages` else emptyMap()
    collector.emit(mapped)
  }
}
