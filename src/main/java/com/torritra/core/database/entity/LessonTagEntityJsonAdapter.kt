/*
 * Reads and writes LessonTagEntity as a JSON object with one required string, title, and skips any
 * other keys.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class LessonTagEntityJsonAdapter(moshi: Moshi) : JsonAdapter<LessonTagEntity>() {
  private val options: JsonReader.Options = JsonReader.Options.of("title")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  override fun toString(): String = "GeneratedJsonAdapter(LessonTagEntity)"

  /**
   * Both a null title and an absent one fail, but with different errors: unexpectedNull at the
   * value, and missingProperty after the object ends.
   */
  override fun fromJson(reader: JsonReader): LessonTagEntity {
    var title: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          title = stringAdapter.fromJson(reader)
          if (title == null) {
            throw Util.unexpectedNull("title", "title", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (title == null) {
      throw Util.missingProperty("title", "title", reader)
    }
    return LessonTagEntity(
        title = title
    )
  }

  /**
   * Output is a single object with exactly one name, title, and its value.
   */
  override fun toJson(writer: JsonWriter, value_: LessonTagEntity?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.endObject()
  }
}
