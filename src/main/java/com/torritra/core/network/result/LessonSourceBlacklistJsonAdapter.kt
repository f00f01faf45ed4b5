/*
 * Converts LessonSourceBlacklist to and from a JSON object with a single "name" key. fromJson
 * walks the object's keys, sends "name" through Moshi's nullable string adapter, and skips every
 * other key along with its value before building the object. toJson always writes the "name" key.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LessonSourceBlacklistJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LessonSourceBlacklist>() {
  /**
   * Index 0 here is the case matched by selectName in fromJson, so the keys and the cases must
   * stay in the same order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  public override fun fromJson(reader: JsonReader): LessonSourceBlacklist {
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> name = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return LessonSourceBlacklist(
        name = name,
    )
  }

  public override fun toJson(writer: JsonWriter, value_: LessonSourceBlacklist?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.endObject()
  }

  /**
   * Capacity 43 is the exact length of the text built.
   */
  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("LessonSourceBlacklist").append(')') }
}
