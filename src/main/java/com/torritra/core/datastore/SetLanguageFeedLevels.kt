/*
 * Stores a nested map as one JSON string under a single preference key, using a Moshi adapter
 * built for Map<String, Map<LearningLevel, Boolean>>. The class is itself a suspend
 * (MutablePreferences) -> Unit, which is the transform shape DataStore's edit takes.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.torritra.core.model.LearningLevel
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class SetLanguageFeedLevels(
    private val store: PreferenceStoreImpl,
    private val levels: Map<String, Map<LearningLevel, Boolean>>
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        // Each call overwrites the whole stored value. The inner value type is java.lang.Boolean
        // because map values are boxed.
        preferences[store.languageFeedLevelsKey] =
            store.moshi.adapter<Map<String, Map<LearningLevel, Boolean>>>(
                Types.newParameterizedType(
                    MutableMap::class.java,
                    String::class.java,
                    Types.newParameterizedType(
                        MutableMap::class.java,
                        LearningLevel::class.java,
                        Boolean::class.javaObjectType
                    )
                ),
                Util.NO_ANNOTATIONS
            ).toJson(levels)
    }
}
