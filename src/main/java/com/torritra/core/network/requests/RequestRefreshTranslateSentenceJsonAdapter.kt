/*
 * Converts RequestRefreshTranslateSentence to and from JSON by matching four keys and recording
 * which ones appeared in a bitmask. When all four keys are present, reading calls the primary
 * constructor. Otherwise it looks up Kotlin's synthetic defaults constructor once by reflection,
 * caches it, and lets the mask choose which parameters take their defaults. Writing emits the four
 * keys in a fixed order.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RequestRefreshTranslateSentenceJsonAdapter(moshi: Moshi) : JsonAdapter<RequestRefreshTranslateSentence>() {
    /**
     * The key order here fixes the indices that selectName returns, and the when branches and mask
     * bits depend on those indices.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("language", "method", "sentence", "sentence_bulk")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "language")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Integer::class.java, emptySet(), "sentence")

    /**
     * Caches the reflective lookup. If two threads race, the lookup simply runs again and stores
     * an equal constructor.
     */
    @Volatile
    private var constructorRef: Constructor<RequestRefreshTranslateSentence>? = null

    override fun fromJson(reader: JsonReader): RequestRefreshTranslateSentence? {
        reader.beginObject()
        var language: String? = null
        var method: String? = null
        var sentence: Int? = null
        var sentenceBulk: Int? = null
        // Every bit starts set, and each key that is read clears its own bit. Any bits still set
        // mark parameters that should take their defaults.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    mask0 = mask0 and 1.inv()
                    language = nullableStringAdapter.fromJson(reader)
                }

                1 -> {
                    mask0 = mask0 and 2.inv()
                    method = nullableStringAdapter.fromJson(reader)
                }

                2 -> {
                    mask0 = mask0 and 4.inv()
                    sentence = nullableIntAdapter.fromJson(reader)
                }

                3 -> {
                    mask0 = mask0 and 8.inv()
                    sentenceBulk = nullableIntAdapter.fromJson(reader)
                }

                -1 -> {
                    // Unknown keys are skipped along with their values. A known key that appears
                    // twice keeps its later value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bits 0 to 3 cleared is -16, which means all four keys arrived. For example, if
        // only language is present the mask stays at -2, so the defaults path runs.
        if (mask0 == -16) {
            return RequestRefreshTranslateSentence(language, method, sentence, sentenceBulk)
        }
        // Some properties were absent: use the defaults constructor so they get their default values
        var constructor = this.constructorRef
        if (constructor == null) {
            constructor = RequestRefreshTranslateSentence::class.java.getDeclaredConstructor(String::class.java, String::class.java, Integer::class.java, Integer::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = constructor
        }
        // The mask tells the synthetic constructor which arguments to replace with defaults. The
        // marker slot is passed as null.
        return constructor.newInstance(language, method, sentence, sentenceBulk, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: RequestRefreshTranslateSentence?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("language")
        nullableStringAdapter.toJson(writer, value_.language)
        writer.name("method")
        nullableStringAdapter.toJson(writer, value_.method)
        writer.name("sentence")
        nullableIntAdapter.toJson(writer, value_.sentence)
        writer.name("sentence_bulk")
        nullableIntAdapter.toJson(writer, value_.sentenceBulk)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(RequestRefreshTranslateSentence)"
    }
}
