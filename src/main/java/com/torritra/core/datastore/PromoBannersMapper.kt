/*
 * Decodes the promo banner flags that setPromoBanners stores as a JSON object of String to
 * Boolean, and emits the map downstream for every Preferences snapshot.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.squareup.moshi.Types
import kotlinx.coroutines.flow.FlowCollector

internal class PromoBannersMapper(
    private val downstream: FlowCollector<Map<String, Boolean>>,
    private val utilStore: UtilStoreImpl,
): FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // javaObjectType names the boxed Boolean, because map values cannot be primitive.
        val json = utilStore.moshi.adapter<Map<String, Boolean>>(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                Boolean::class.javaObjectType,
            ),
        ).fromJson(value[utilStore.promoBannersKey] ?: "{}")
        downstream.emit(json ?: emptyMap())
    }
}
