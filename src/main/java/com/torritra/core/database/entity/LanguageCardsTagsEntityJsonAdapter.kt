/*
 * Converts LanguageCardsTagsEntity to and from a JSON object with a required code string and an
 * optional tags array of strings. fromJson clears a mask bit when tags is read. It then calls the
 * constructor directly, or it calls the cached synthetic defaults constructor so that a missing
 * tags key gets the declared empty list. toJson always writes both keys.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class LanguageCardsTagsEntityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LanguageCardsTagsEntity>() {
  /**
   * selectName returns 0 for code and 1 for tags, and the when branches in fromJson rely on that
   * order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("code", "tags")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "code")

  /**
   * Passing the parameterized List<String> type lets Moshi supply an adapter that reads and writes
   * a JSON array of strings.
   */
  private val listAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "tags")

  @Volatile
  private var cachedConstructor: Constructor<LanguageCardsTagsEntity>? = null

  override fun fromJson(reader: JsonReader): LanguageCardsTagsEntity {
    // Bit 1 stands for tags, the second constructor parameter. It stays set at -1 until the tags
    // key is read.
    var mask0 = -1
    var code: String? = null
    var tags: List<String>? = null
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
        // A tags value of JSON null throws instead of using the default. Only an absent key falls
        // back to the empty list.
        1 -> {
          tags = listAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tags", "tags", reader)
          // tags were read, so their default is not needed.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    // For example, {"code":"x","tags":[]} clears bit 1, giving 0xfffffffd, and takes this branch.
    // {"code":"x"} keeps -1 and goes to the reflective branch.
    if (mask0 == 0xfffffffd.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return LanguageCardsTagsEntity(
        code = code ?: throw Util.missingProperty("code", "code", reader),
        tags = tags as List<String>
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<LanguageCardsTagsEntity> =
          this.cachedConstructor
          ?: LanguageCardsTagsEntity::class.java.getDeclaredConstructor(
          String::class.java,
          List::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
          ).also { this.cachedConstructor = it }
      // tags is null here when the key was absent. The set bit 1 makes the synthetic constructor
      // substitute the declared empty list.
      return localConstructor.newInstance(
          /* code = */code ?: throw Util.missingProperty("code", "code", reader),
          /* tags = */tags,
          /* mask0 = */mask0,
          /* DefaultConstructorMarker = */null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: LanguageCardsTagsEntity?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    stringAdapter.toJson(writer, value_.code)
    writer.name("tags")
    listAdapter.toJson(writer, value_.tags)
    writer.endObject()
  }

  /**
   * The capacity 45 is 21 characters for "GeneratedJsonAdapter(", 23 for the class name and 1 for
   * the closing parenthesis.
   */
  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("LanguageCardsTagsEntity").append(')') }
}
