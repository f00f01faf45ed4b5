/*
 * Converts Tier to and from JSON with Moshi. The mask tracks only code, since title and level have
 * no defaults and must appear with non-null values. When code was read, fromJson calls the
 * constructor directly; otherwise it uses a cached reflective constructor that fills code from its
 * default.
 */
package com.torritra.core.model.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TierJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Tier>() {
  private val options: JsonReader.Options = JsonReader.Options.of("code", "title", "level")

  private val codeAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "code")

  private val titleAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  private val levelAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "level")

  @Volatile
  private var constructorRef: Constructor<Tier>? = null

  override fun fromJson(reader: JsonReader): Tier {
    var code: String? = null
    var title: String? = null
    var level: Int? = null
    // Only bit 0 is used, and it is cleared when "code" is read, even as null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          code = codeAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          title = titleAdapter.fromJson(reader)
          // An explicit null title fails at once; a missing title fails after the object has been
          // read.
          if (title == null) {
            throw Util.unexpectedNull("title", "title", reader)
          }
        }
        2 -> level = levelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("level", "level",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // ~1 means code was present. Example: {"title":"Gold","level":2} leaves mask0 at -1, so the
    // else branch builds the Tier with code at its null default.
    return if (mask0 == 0x00000001.inv()) {
      @Suppress("UNCHECKED_CAST") Tier(
          code = code,
          title = title ?: throw Util.missingProperty("title", "title", reader),
          level = level ?: throw Util.missingProperty("level", "level", reader)
      )
    } else {
      // Parameters are code, title, level, then the int mask and the marker type.
      val localConstructor: Constructor<Tier> = this.constructorRef ?:
          Tier::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          code,
          title ?: throw Util.missingProperty("title", "title", reader),
          level ?: throw Util.missingProperty("level", "level", reader),
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: Tier?) {
    if (value_ == null) {
      throw NullPointerException(
          "value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    codeAdapter.toJson(writer, value_.code)
    writer.name("title")
    titleAdapter.toJson(writer, value_.title)
    writer.name("level")
    levelAdapter.toJson(writer, value_.level)
    writer.endObject()
  }

  /**
   * 26 is the length of GeneratedJsonAdapter(Tier): 21 + 4 + 1.
   */
  override fun toString(): String = buildString(26) {
      append("GeneratedJsonAdapter(").append("Tier").append(')')
    }
}
