/*
 * Stores the banner flags as a JSON object under promoBannersKey, with the same boxed Boolean
 * value type that PromoBannersMapper uses, and replaces the previous flags as a whole.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.squareup.moshi.Types

internal fun MutablePreferences.setPromoBanners(
    utilStore: UtilStoreImpl,
    promoBanners: Map<String, Boolean>,
) {
    val json = utilStore.moshi.adapter<Map<String, Boolean>>(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            Boolean::class.javaObjectType,
        ),
    ).toJson(promoBanners)
    this[utilStore.promoBannersKey] = json
}
