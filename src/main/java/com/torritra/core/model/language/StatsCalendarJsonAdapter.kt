/*
 * Converts StatsCalendar to and from a JSON object with keys "dailyGoal" and "stats". Reading
 * walks the names in any order and builds the object once endObject succeeds. Writing always emits
 * dailyGoal first, then stats.
 */
package com.torritra.core.model.language

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class StatsCalendarJsonAdapter(moshi: Moshi) : JsonAdapter<StatsCalendar>() {
        private val options: JsonReader.Options = JsonReader.Options.of("dailyGoal", "stats")

    /**
     * Requests the primitive int adapter, which matches the non-null Int property.
     */
    private val dailyGoalAdapter: JsonAdapter<Int> =
        moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "dailyGoal")

    /**
     * The parameterized List<StatsCalendarDay> type makes Moshi decode each element with whatever
     * adapter it resolves for StatsCalendarDay.
     */
    private val statsAdapter: JsonAdapter<List<StatsCalendarDay>> =
        moshi.adapter<List<StatsCalendarDay>>(Types.newParameterizedType(List::class.java, StatsCalendarDay::class.java), emptySet(), "stats")

    override fun fromJson(reader: JsonReader): StatsCalendar {
        // Seeds match the StatsCalendar defaults, so omitted keys give a goal of 0 and an empty
        // list.
        var dailyGoal = 0
        var stats = emptyList<StatsCalendarDay>()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> dailyGoal = dailyGoalAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dailyGoal", "dailyGoal", reader)
                // An explicit null list is rejected. By contrast, {"dailyGoal":3,"extra":1} still
                // parses to goal 3 with no days.
                1 -> stats = statsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stats", "stats", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return StatsCalendar(
            dailyGoal = dailyGoal,
            stats = stats
        )
    }

    override fun toJson(writer: JsonWriter, value: StatsCalendar?) {
        // Only non-null values are accepted, so nullable call sites need this adapter wrapped with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("dailyGoal")
        dailyGoalAdapter.toJson(writer, value.dailyGoal)
        writer.name("stats")
        statsAdapter.toJson(writer, value.stats)
        writer.endObject()
    }

        /**
         * Capacity 35 fits "GeneratedJsonAdapter(StatsCalendar)" exactly: 21 + 13 + 1 characters.
         */
        override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(")
            append("StatsCalendar")
            append(')')
        }
    }
