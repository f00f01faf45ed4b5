/*
 * Saves an ordered map of fonts as one JSON string preference. Each ReaderFont is first turned
 * into a string with ReaderFontSerializer, so Moshi only needs a Map<String, String> adapter.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.torritra.core.font.ReaderFont
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.torritra.core.font.ReaderFontSerializer
import java.util.LinkedHashMap

internal class SetLessonFont(
    private val store: PreferenceStoreImpl,
    private val fonts: LinkedHashMap<String, ReaderFont>
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        // mapValues keeps the LinkedHashMap's insertion order, so the JSON object lists its keys
        // in that same order.
        preferences[store.lessonFontKey] = store.moshi.adapter<Map<String, String>>(
            Types.newParameterizedType(
                MutableMap::class.java,
                String::class.java,
                String::class.java
            ),
            Util.NO_ANNOTATIONS
        ).toJson(fonts.mapValues { ReaderFontSerializer.serialize(it.value) })
    }
}
