/*
 * Maps ResultStatsCalendar to and from a JSON object with Moshi. fromJson seeds locals with the
 * class defaults, overwrites them from whichever keys appear, in any order, and then builds the
 * result. toJson writes dailyGoal, metric and stats in that order.
 */
package com.torritra.core.network.result

import com.torritra.core.model.language.StatsCalendarDay
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class ResultStatsCalendarJsonAdapter(moshi: Moshi) : JsonAdapter<ResultStatsCalendar>() {
  private val options: JsonReader.Options = JsonReader.Options.of("dailyGoal", "metric", "stats")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "dailyGoal")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "metric")

  /**
   * This is a nullable list type, so a JSON null and a missing stats key both yield null.
   */
  private val statsAdapter: JsonAdapter<List<StatsCalendarDay>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, StatsCalendarDay::class.java),
      emptySet(), "stats")

  public override fun toString(): String = "GeneratedJsonAdapter(ResultStatsCalendar)"

  public override fun fromJson(reader: JsonReader): ResultStatsCalendar {
    // These defaults mirror the constructor: a missing dailyGoal gives 0 and a missing metric
    // gives an empty string.
    var dailyGoal = 0
    var metric = ""
    var stats: List<StatsCalendarDay>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A dailyGoal or metric that is present but null throws instead of using the default, for
        // example {"metric":null}.
        0 -> dailyGoal = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dailyGoal",
            "dailyGoal", reader)
        1 -> metric = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("metric", "metric",
            reader)
        2 -> stats = statsAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Drops the whole value for a key outside the three options, including any nested object
          // or array.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ResultStatsCalendar(
        dailyGoal = dailyGoal,
        metric = metric,
        stats = stats,
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ResultStatsCalendar?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("dailyGoal")
    intAdapter.toJson(writer, value_.dailyGoal)
    writer.name("metric")
    stringAdapter.toJson(writer, value_.metric)
    writer.name("stats")
    statsAdapter.toJson(writer, value_.stats)
    writer.endObject()
  }
}
