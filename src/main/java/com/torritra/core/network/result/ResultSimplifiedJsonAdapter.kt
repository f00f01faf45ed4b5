/*
 * Converts ResultSimplified to and from a JSON object via Moshi. It reads keys in any order into
 * locals preset to the class defaults, and writes all three keys back in a fixed order.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ResultSimplifiedJsonAdapter(moshi: Moshi) : JsonAdapter<ResultSimplified>() {
  /**
   * Indices 0 to 2 here line up with the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("status", "isLocked", "id")

  /**
   * This adapter is nullable, so status and isLocked keep a JSON null as null; one instance is
   * shared by both keys.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "status")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "id")

  public override fun toString(): String = "GeneratedJsonAdapter(ResultSimplified)"

  public override fun fromJson(reader: JsonReader): ResultSimplified {
    var status: String? = null
    var isLocked: String? = null
    // Starts at the class default, so a missing id gives 0.
    var id = 0
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> status = stringAdapter.fromJson(reader)
        1 -> isLocked = stringAdapter.fromJson(reader)
        // An explicit null id throws instead of falling back to 0, for example {"id":null}.
        2 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ResultSimplified(
        status = status,
        isLocked = isLocked,
        id = id,
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ResultSimplified?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.name("isLocked")
    stringAdapter.toJson(writer, value_.isLocked)
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.endObject()
  }
}
