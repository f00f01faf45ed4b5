/*
 * Converts DictionaryLocaleEntity to and from a JSON object with the keys code and title. fromJson
 * requires code and treats title as optional. A bit mask records whether title was read. The
 * entity is then built directly if it was, or through the cached synthetic defaults constructor if
 * it was not. toJson always writes both keys.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class DictionaryLocaleEntityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DictionaryLocaleEntity>() {
  /**
   * The branch numbers in fromJson are indexes into this list, so the key order must match them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("code", "title")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "code")

  @Volatile
  private var cachedConstructor: Constructor<DictionaryLocaleEntity>? = null

  override fun fromJson(reader: JsonReader): DictionaryLocaleEntity {
    // Bit 1 stands for title, the second constructor parameter. Starting at -1 leaves that bit
    // set, so a missing title gets its default.
    var mask0 = -1
    var code: String? = null
    var title: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
        }
        // An explicit null title throws rather than falling back to the default. Only an absent
        // key uses the default.
        1 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
          // title was read, so its default is not needed.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    // If title was read, -1 and 0xfffffffd leaves 0xfffffffd and this branch runs, and title is
    // non-null, so the cast holds. If only code is present, the mask stays -1 and the else branch
    // runs.
    if (mask0 == 0xfffffffd.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return DictionaryLocaleEntity(
        code = code ?: throw Util.missingProperty("code", "code", reader),
        title = title as String
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<DictionaryLocaleEntity> =
          this.cachedConstructor
          ?: DictionaryLocaleEntity::class.java.getDeclaredConstructor(
          String::class.java,
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
          ).also { this.cachedConstructor = it }
      // title may be null here. Because bit 1 is still set, the synthetic constructor replaces it
      // with the declared default, the empty string.
      return localConstructor.newInstance(
          /* code = */code ?: throw Util.missingProperty("code", "code", reader),
          /* title = */title,
          /* mask0 = */mask0,
          /* DefaultConstructorMarker = */null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: DictionaryLocaleEntity?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    stringAdapter.toJson(writer, value_.code)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.endObject()
  }

  /**
   * The capacity 44 is 21 characters for "GeneratedJsonAdapter(", 22 for the class name and 1 for
   * the closing parenthesis.
   */
  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("DictionaryLocaleEntity").append(')') }
}
