/*
 * Converts StatsCalendarDay to and from a JSON object with keys "date" and "value", handing each
 * field to a Moshi adapter. fromJson scans the object's names into locals that start at the data
 * class defaults, and toJson writes both keys in a fixed order.
 */
package com.torritra.core.model.language

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class StatsCalendarDayJsonAdapter(moshi: Moshi) :
    JsonAdapter<StatsCalendarDay>() {
    /**
     * Index order here drives the when branches below: 0 is date, 1 is value.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("date", "value")
    private val dateAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "date")
    private val dailyGoalProgressAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "dailyGoalProgress")

    override fun fromJson(reader: JsonReader): StatsCalendarDay {
        var date: String = ""
        var dailyGoalProgress: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An absent date keeps "", but an explicit JSON null is rejected because the
                    // property is non-null.
                    date = dateAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("date", "date", reader)
                }

                // Null is allowed, so a missing or null value both give null progress.
                1 -> dailyGoalProgress = dailyGoalProgressAdapter.fromJson(reader)
                -1 -> {
                    // Any other key is skipped together with its value, which keeps the reader
                    // positioned on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return StatsCalendarDay(
            date = date,
            dailyGoalProgress = dailyGoalProgress,
        )
    }

    override fun toJson(writer: JsonWriter, value: StatsCalendarDay?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("date")
        dateAdapter.toJson(writer, value.date)
        writer.name("value")
        dailyGoalProgressAdapter.toJson(writer, value.dailyGoalProgress)
        writer.endObject()
    }

    /**
     * 38 is the length of "GeneratedJsonAdapter(StatsCalendarDay)": 21 + 16 + 1 characters.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(")
        append("StatsCalendarDay")
        append(')')
    }
}
