/*
 * Converts StatsCalendarEntity to and from a JSON object with Moshi. fromJson reads language as a
 * required string, the three ints with a non-null check, and stats as a nullable list. A bit mask
 * records which of the four defaulted properties appeared. When all four appeared, the plain
 * constructor runs. Otherwise the default-argument constructor is found by reflection once, cached
 * in constructorRef and handed the mask. Language is checked only after endObject, on either path.
 * toJson writes all five keys in option order.
 */
package com.torritra.core.database.entity

import com.torritra.core.model.language.StatsCalendarDay
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StatsCalendarEntityJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<StatsCalendarEntity>() {
    /**
     * Set lazily on the first decode that misses a defaulted key. Volatile publishes it to other
     * threads, and a race only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<StatsCalendarEntity>? = null

    /**
     * The indices returned by selectName follow this order, and the when branches depend on it.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "language",
            "dailyGoal",
            "month",
            "year",
            "stats",
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "language",
        )
    /**
     * One adapter handles dailyGoal, month and year. It is built from the primitive int type, so
     * each branch must turn a JSON null into an error itself.
     */
    private val intAdapter: JsonAdapter<Int?> =
        moshi.adapter(
            Int::class.javaPrimitiveType,
            emptySet(),
            "dailyGoal",
        )
    /**
     * Moshi needs the List<StatsCalendarDay> parameterized type to choose an element adapter; a
     * raw List would lose the element type.
     */
    private val statsAdapter: JsonAdapter<List<StatsCalendarDay>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                StatsCalendarDay::class.java,
            ),
            emptySet(),
            "stats",
        )

    override fun fromJson(reader: JsonReader): StatsCalendarEntity? {
        var language: String? = null
        // Holds the value only for the direct path; when bit 1 stays set, the constructor's
        // default of 0 replaces it.
        var dailyGoal = 0
        // Each bit is cleared when its defaulted property was read; all set bits use the default value.
        var intErrorMarkerBits = -1
        var month = 0
        var year = 0
        var stats: List<StatsCalendarDay>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null throws at once, but a missing language is caught only after the
                // loop.
                0 -> language =
                    stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "language",
                            "language",
                            reader,
                        )

                1 -> {
                    dailyGoal =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("dailyGoal", "dailyGoal", reader)
                    // Bit 1 tracks dailyGoal, parameter index 1; language at index 0 has no
                    // default, so bit 0 is never cleared.
                    intErrorMarkerBits = intErrorMarkerBits and 0xfffffffd.toInt()
                }

                2 -> {
                    month =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("month", "month", reader)
                    // Bit 2 tracks month. A missing month leaves 0, which becomes part of the
                    // primary key.
                    intErrorMarkerBits = intErrorMarkerBits and 0xfffffffb.toInt()
                }

                3 -> {
                    year =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("year", "year", reader)
                    // Bit 3 tracks year, which is also a primary-key column.
                    intErrorMarkerBits = intErrorMarkerBits and 0xfffffff7.toInt()
                }

                4 -> {
                    stats = statsAdapter.fromJson(reader)
                    // Bit 4 tracks stats. An explicit null clears it, giving the same null as the
                    // default.
                    intErrorMarkerBits = intErrorMarkerBits and 0xffffffef.toInt()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // 0xffffffe1 is -1 with bits 1 to 4 cleared. For example, an object with language, month
        // and year leaves 0xffffffed, so it takes the reflective path, and dailyGoal and stats
        // become 0 and null.
        if (intErrorMarkerBits == 0xffffffe1.toInt()) {
            return StatsCalendarEntity(
                language = language ?: throw Util.missingProperty("language", "language", reader),
                dailyGoal = dailyGoal,
                month = month,
                year = year,
                stats = stats,
            )
        }

        // Some defaulted properties were absent: go through the synthetic defaults constructor.
        var constructor = this.constructorRef
        if (constructor == null) {
            // Seven slots hold the five properties, then the int mask and the marker class.
            // List::class.java stands for the erased list parameter.
            val signature = arrayOfNulls<Class<*>>(7)
            signature[0] = String::class.java
            signature[1] = Int::class.javaPrimitiveType
            signature[2] = Int::class.javaPrimitiveType
            signature[3] = Int::class.javaPrimitiveType
            signature[4] = List::class.java
            signature[5] = Int::class.javaPrimitiveType
            signature[6] = Util.DEFAULT_CONSTRUCTOR_MARKER
            constructor = StatsCalendarEntity::class.java.getDeclaredConstructor(*signature)
            this.constructorRef = constructor
        }

        // The missing-language check is repeated here because this path skips the one above.
        return constructor.newInstance(
            language ?: throw Util.missingProperty("language", "language", reader),
            dailyGoal,
            month,
            year,
            stats,
            intErrorMarkerBits,
            null,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: StatsCalendarEntity?,
    ) {
        // Writing a null value throws instead of emitting JSON null.
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }

        writer.beginObject()
        writer.name("language")
        stringAdapter.toJson(writer, value.language)
        writer.name("dailyGoal")
        intAdapter.toJson(writer, value.dailyGoal)
        writer.name("month")
        intAdapter.toJson(writer, value.month)
        writer.name("year")
        intAdapter.toJson(writer, value.year)
        writer.name("stats")
        // The key is written even when stats is null.
        statsAdapter.toJson(writer, value.stats)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(41) {
            append("GeneratedJsonAdapter(").append("StatsCalendarEntity").append(')')
        }
}
