/*
 * Maps MessageProfile to and from a JSON object keyed body, image, title, type, url and extra. One
 * nullable string adapter serves all five string keys, and a parameterized map adapter serves
 * extra. fromJson fills locals as keys arrive in any order, then calls the plain constructor. This
 * works because a missing key leaves its local null, which matches the class defaults.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types.newParameterizedType

class MessageProfileJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MessageProfile>() {
  /**
   * Positions 0 to 5 must match the when cases in fromJson; inserting a key shifts every later
   * index.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("body", "image", "title",
      "type", "url", "extra")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "body")

  /**
   * Built from Map, String and String so that Moshi resolves an adapter whose keys and values are
   * both strings.
   */
  private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
      moshi.adapter(newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "extra")

  public override fun fromJson(reader: JsonReader): MessageProfile {
    var body: String? = null
    var image: String? = null
    var title: String? = null
    var type: String? = null
    var url: String? = null
    var extra: Map<String, String>? = null
    reader.beginObject()
    // Duplicate keys are not rejected: a later occurrence overwrites the earlier value.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> body = nullableStringAdapter.fromJson(reader)
        1 -> image = nullableStringAdapter.fromJson(reader)
        2 -> title = nullableStringAdapter.fromJson(reader)
        3 -> type = nullableStringAdapter.fromJson(reader)
        4 -> url = nullableStringAdapter.fromJson(reader)
        5 -> extra = nullableMapOfStringStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return MessageProfile(
        body = body,
        image = image,
        title = title,
        type = type,
        url = url,
        extra = extra,
    )
  }

  public override fun toJson(writer: JsonWriter, value_: MessageProfile?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written, null or not; whether nulls survive in the output depends on the
    // writer's serializeNulls setting.
    writer.beginObject()
    writer.name("body")
    nullableStringAdapter.toJson(writer, value_.body)
    writer.name("image")
    nullableStringAdapter.toJson(writer, value_.image)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.name("extra")
    nullableMapOfStringStringAdapter.toJson(writer, value_.extra)
    writer.endObject()
  }

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("MessageProfile").append(')') }
}
