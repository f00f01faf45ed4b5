/*
 * Reads and writes MoreLesson as a JSON object with keys id, image, source, status and title.
 * fromJson collects each known key into a local through the matching nullable adapter and skips
 * unknown keys. It builds the object once the closing brace is consumed. toJson writes all five
 * keys in that fixed order, and the three string keys share one adapter.
 */
package com.torritra.core.network.result

import com.torritra.core.model.lesson.LessonMediaSource
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class MoreLessonJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MoreLesson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "image", "source",
      "status", "title")

  /**
   * javaObjectType gives the boxed Integer, so Moshi returns a null-tolerant adapter; a primitive
   * int adapter would fail on a JSON null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "image")

  /**
   * Moshi supplies whatever adapter it holds for LessonMediaSource, and the JSON shape of source
   * is decided there.
   */
  private val nullableLessonMediaSourceAdapter: JsonAdapter<LessonMediaSource?> =
      moshi.adapter(LessonMediaSource::class.java, emptySet(), "source")

  public override fun fromJson(reader: JsonReader): MoreLesson {
    var id: Int? = null
    var image: String? = null
    var source: LessonMediaSource? = null
    var status: String? = null
    var title: String? = null
    // beginObject fails if the next token is not an object, so a top-level JSON null or array
    // throws here.
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = nullableIntAdapter.fromJson(reader)
        1 -> image = nullableStringAdapter.fromJson(reader)
        2 -> source = nullableLessonMediaSourceAdapter.fromJson(reader)
        3 -> status = nullableStringAdapter.fromJson(reader)
        4 -> title = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return MoreLesson(
        id = id,
        image = image,
        source = source,
        status = status,
        title = title,
    )
  }

  public override fun toJson(writer: JsonWriter, value_: MoreLesson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableIntAdapter.toJson(writer, value_.id)
    writer.name("image")
    nullableStringAdapter.toJson(writer, value_.image)
    writer.name("source")
    nullableLessonMediaSourceAdapter.toJson(writer, value_.source)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.endObject()
  }

  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("MoreLesson").append(')') }
}
