/*
 * Reads and writes RequestAppUsageStat as a JSON object keyed readingUsage, listeningUsage,
 * reviewUsage and app. Reading stores each known key's value in a local and clears that key's bit
 * in a mask. It then builds the object directly when all keys were present, or otherwise through
 * the defaults constructor, which it looks up by reflection and caches in constructorRef.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RequestAppUsageStatJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RequestAppUsageStat>() {
    /**
     * The position of each name is the case number selectName returns, so this order must match
     * the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("readingUsage", "listeningUsage",
            "reviewUsage", "app")

    /**
     * One adapter serves all three nullable usage fields.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "readingUsage")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "app")

    /**
     * Filled on first reflective use; a race between threads only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<RequestAppUsageStat>? = null

    public override fun toString(): String = buildString(41) {
            append("GeneratedJsonAdapter(").append("RequestAppUsageStat").append(')') }

    public override fun fromJson(reader: JsonReader): RequestAppUsageStat {
        var readingUsage: Double? = null
        var listeningUsage: Double? = null
        var reviewUsage: Double? = null
        var app: String? = null
        // Bit i stays set until the key at options index i is read, even if its value is null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    readingUsage = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    listeningUsage = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    reviewUsage = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    // An explicit null for app is rejected rather than replaced by the default.
                    app = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("app",
                            "app", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: with app missing, bit 3 stays set and the mask is 0xfffffff8, so the reflective
        // path runs.
        if (mask0 == 0xfffffff0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return RequestAppUsageStat(
                readingUsage = readingUsage,
                listeningUsage = listeningUsage,
                reviewUsage = reviewUsage,
                app = app as String
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<RequestAppUsageStat> = this.constructorRef ?:
                RequestAppUsageStat::class.java.getDeclaredConstructor(Double::class.javaObjectType,
                Double::class.javaObjectType, Double::class.javaObjectType,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it }
            // Each set mask bit makes that parameter take its declared default, so an absent app
            // becomes "Android"; the trailing null fills the marker parameter.
            return localConstructor.newInstance(
                readingUsage,
                listeningUsage,
                reviewUsage,
                app,
                mask0,
                null
            )
        }
    }

    public override fun toJson(writer: JsonWriter, value: RequestAppUsageStat?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null usage values go through the nullable adapter; whether they appear depends on the
        // writer's serializeNulls setting.
        writer.beginObject()
        writer.name("readingUsage")
        nullableDoubleAdapter.toJson(writer, value.readingUsage)
        writer.name("listeningUsage")
        nullableDoubleAdapter.toJson(writer, value.listeningUsage)
        writer.name("reviewUsage")
        nullableDoubleAdapter.toJson(writer, value.reviewUsage)
        writer.name("app")
        stringAdapter.toJson(writer, value.app)
        writer.endObject()
    }
}
