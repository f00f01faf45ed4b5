/*
 * Builds the Moshi instance that the stores share, plus a factory that writes a Kotlin Pair as a
 * two-element JSON array. Moshi asks factories in the order they were added, so the Pair factory
 * claims Pair types before the reflection factory sees them.
 */
package com.torritra.core.datastore

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * The Moshi instance that the stores write their JSON values with. Models without a generated
 * adapter are read by reflection; a Pair is kept as a two-element array.
 */
internal val storeMoshi: Moshi = Moshi.Builder()
    .add(PairJsonAdapterFactory)
    .add(KotlinJsonAdapterFactory())
    .build()

internal object PairJsonAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Returning null hands any other type, including a raw Pair without type arguments, to the
        // next factory.
        if (type !is ParameterizedType || Types.getRawType(type) != Pair::class.java) return null
        val first = moshi.adapter<Any?>(type.actualTypeArguments[0]).nullSafe()
        val second = moshi.adapter<Any?>(type.actualTypeArguments[1]).nullSafe()
        return object : JsonAdapter<Pair<Any?, Any?>>() {
            override fun fromJson(reader: JsonReader): Pair<Any?, Any?> {
                reader.beginArray()
                // Reads the two elements in order, so ["a", 1] for Pair<String, Int> becomes ("a",
                // 1); an array of any other length fails.
                val pair = first.fromJson(reader) to second.fromJson(reader)
                reader.endArray()
                return pair
            }

            override fun toJson(writer: JsonWriter, value: Pair<Any?, Any?>?) {
                writer.beginArray()
                first.toJson(writer, value?.first)
                second.toJson(writer, value?.second)
                writer.endArray()
            }
        }.nullSafe()
    }
}
