/*
 * Reads and writes a LessonMediaSource as a JSON object with three optional strings, using one
 * shared nullable String adapter. fromJson clears a mask bit for each of type, name and url that
 * it reads, and skips unknown names. It then calls the primary constructor if all three were read;
 * otherwise it calls the reflective defaults constructor, which it caches in a volatile field.
 */
package com.torritra.core.model.lesson

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class LessonMediaSourceJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LessonMediaSource>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "name", "url")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "type")

  @Volatile
  private var constructorRef: Constructor<LessonMediaSource>? = null

  override fun fromJson(reader: JsonReader): LessonMediaSource {
    var type: String? = null
    var name: String? = null
    var url: String? = null
    // A set bit means the parameter was not read and its default is used.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With all three names read, only the high bits remain set: 0x7.inv() is -8. If url is
    // missing, mask0 is -4, and the defaults constructor is used.
    if (mask0 == 0x7.inv()) {
      return LessonMediaSource(
        type = type,
        name = name,
        url = url
      )
    } else {
      // The lookup types are three Strings, one Int mask and the marker. The newInstance arguments
      // must follow that order, with null passed for the marker.
      val localConstructor: Constructor<LessonMediaSource> = this.constructorRef
          ?: LessonMediaSource::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, String::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
        type,
        name,
        url,
        mask0,
        null
      )
    }
  }

  /**
   * Writes all three names every time; a null value throws first.
   */
  override fun toJson(writer: JsonWriter, value: LessonMediaSource?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    nullableStringAdapter.toJson(writer, value.type)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value.url)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(LessonMediaSource)"
}
