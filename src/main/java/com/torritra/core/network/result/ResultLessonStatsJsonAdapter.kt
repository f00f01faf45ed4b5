/*
 * Converts ResultLessonStats to and from a JSON object with six optional number keys, reading and
 * writing each through one nullable Double adapter. Each key read clears its bit in an int mask.
 * When all six keys were present the primary constructor is used. Otherwise Kotlin's defaults
 * constructor supplies the declared defaults for the rest; it is found once by reflection and
 * cached in a volatile field. Writing emits every key in declaration order.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
internal class ResultLessonStatsJsonAdapter(moshi: Moshi) : JsonAdapter<ResultLessonStats>() {
    /**
     * C1 is the JSON name of coinsNew; the order of this list sets the selectName indices used by
     * the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "readWords",
        "lingqsCreated",
        "knownWords",
        "listeningTime",
        "C1",
        "earnedCoins"
    )

    /**
     * The boxed Double type matches the nullable properties it reads and writes.
     */
    private val doubleAdapter: JsonAdapter<Double?>

    @Volatile
    private var constructorRef: Constructor<ResultLessonStats>? = null
    override fun fromJson(reader: JsonReader): ResultLessonStats {
        var readWords: Double? = null
        var lingqsCreated: Double? = null
        var knownWords: Double? = null
        var listeningTime: Double? = null
        var coinsNew: Double? = null
        var earnedCoins: Double? = null
        // Cleared bits mark parameters that were read; set bits fall back to their defaults
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    readWords = doubleAdapter.fromJson(reader)
                    // Bits 0 to 5 follow the parameter order: -2, -3, -5, -9, -17 and -33 each
                    // clear one of them.
                    mask = mask and -2
                }
                1 -> {
                    lingqsCreated = doubleAdapter.fromJson(reader)
                    mask = mask and -3
                }
                2 -> {
                    knownWords = doubleAdapter.fromJson(reader)
                    mask = mask and -5
                }
                3 -> {
                    listeningTime = doubleAdapter.fromJson(reader)
                    mask = mask and -9
                }
                4 -> {
                    // A key that is present with JSON null still clears bit 4; the result is null
                    // either way, since the default is also null.
                    coinsNew = doubleAdapter.fromJson(reader)
                    mask = mask and -17
                }
                5 -> {
                    earnedCoins = doubleAdapter.fromJson(reader)
                    mask = mask and -33
                }
            }
        }
        reader.endObject()
        // -64 is -1 with bits 0 to 5 cleared. Example: JSON with only readWords and C1 gives -1 &
        // -2 & -17 = -18, so the defaults constructor runs and the other four take their null
        // defaults.
        return if (mask == -64) {
            ResultLessonStats(
                readWords,
                lingqsCreated,
                knownWords,
                listeningTime,
                coinsNew,
                earnedCoins
            )
        } else {
            var constructor = constructorRef
            if (constructor == null) {
                // The signature is six boxed Double parameters, then the int mask and the marker
                // type; the marker argument is passed as null.
                constructor = ResultLessonStats::class.java.getDeclaredConstructor(
                    *arrayOf<Class<*>?>(
                        Double::class.javaObjectType, Double::class.javaObjectType,
                        Double::class.javaObjectType, Double::class.javaObjectType,
                        Double::class.javaObjectType, Double::class.javaObjectType,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                    )
                )
                constructorRef = constructor
            }
            constructor!!.newInstance(
                readWords,
                lingqsCreated,
                knownWords,
                listeningTime,
                coinsNew,
                earnedCoins,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ResultLessonStats?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("readWords")
        doubleAdapter.toJson(writer, value_.readWords)
        writer.name("lingqsCreated")
        doubleAdapter.toJson(writer, value_.lingqsCreated)
        writer.name("knownWords")
        doubleAdapter.toJson(writer, value_.knownWords)
        writer.name("listeningTime")
        doubleAdapter.toJson(writer, value_.listeningTime)
        writer.name("C1")
        // coinsNew is written back under its JSON name C1, so the key stays the same from reading
        // to writing.
        doubleAdapter.toJson(writer, value_.coinsNew)
        writer.name("earnedCoins")
        doubleAdapter.toJson(writer, value_.earnedCoins)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ResultLessonStats)"
    }

    init {
        doubleAdapter = moshi.adapter(
            Double::class.javaObjectType, emptySet(), "readWords"
        )
    }
}
