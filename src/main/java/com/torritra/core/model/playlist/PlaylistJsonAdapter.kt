/*
 * Converts Playlist to and from a JSON object keyed by the Kotlin property names, not the
 * ColumnInfo names. fromJson reads three strings, an int and two booleans through shared per-type
 * adapters, clearing one bit of a six-bit mask per key seen and skipping unknown keys. If every
 * key appeared it calls the constructor directly. Otherwise it calls the cached defaults
 * constructor with the mask, so missing fields get their declared defaults. toJson writes all six
 * fields in declaration order.
 */
package com.torritra.core.model.playlist

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PlaylistJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Playlist>() {
  /**
   * The JSON keys are nameWithLanguage and pk, not slug and id. The list position is the branch
   * number selectName returns below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("nameWithLanguage", "language",
      "name", "pk", "isDefault", "isFeatured")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "nameWithLanguage")

  /**
   * This one adapter serves pk; the booleanAdapter likewise serves both isDefault and isFeatured.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "pk")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isDefault")

  @Volatile
  private var constructorRef: Constructor<Playlist>? = null

  override fun fromJson(reader: JsonReader): Playlist {
    // The string locals start as null, which is passed on only when their mask bit is still set,
    // so the constructor replaces them with empty-string defaults.
    var nameWithLanguage: String? = null
    var language: String? = null
    var name: String? = null
    var pk: Int? = 0
    var isDefault: Boolean? = false
    var isFeatured: Boolean? = false
    // Six bits, one per property in declaration order, and all start set as not read yet.
    var mask = 0b111111
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          nameWithLanguage = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("nameWithLanguage", "nameWithLanguage", reader)
          mask = mask and 0b111110
        }
        1 -> {
          language = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("language", "language", reader)
          mask = mask and 0b111101
        }
        2 -> {
          // A present but null name throws instead of defaulting to an empty string.
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
          mask = mask and 0b111011
        }
        3 -> {
          pk = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pk", "pk", reader)
          mask = mask and 0b110111
        }
        4 -> {
          isDefault = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isDefault",
              "isDefault", reader)
          mask = mask and 0b101111
        }
        5 -> {
          isFeatured = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isFeatured",
              "isFeatured", reader)
          mask = mask and 0b011111
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys, including the column names slug, id, locked or pinned, are skipped with
          // their values.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The !! calls here cannot fail, because a zero mask means every variable was assigned a
    // non-null value.
    return if (mask == 0b000000) {
      Playlist(
          nameWithLanguage = nameWithLanguage!!, 
          language = language!!, 
          name = name!!, 
          pk = pk!!, 
          isDefault = isDefault!!, 
          isFeatured = isFeatured!!
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Playlist> = this.constructorRef ?:
          Playlist::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Example: a JSON object with only name and pk gives mask 0b110011. nameWithLanguage and
      // language then pass as null and become empty strings, and both flags become false.
      localConstructor.newInstance(nameWithLanguage, language, name, pk, isDefault, isFeatured, mask,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value: Playlist?) {
    // A null Playlist throws; callers wanting nulls must use nullSafe.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("nameWithLanguage")
    stringAdapter.toJson(writer, value.nameWithLanguage)
    writer.name("language")
    stringAdapter.toJson(writer, value.language)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("pk")
    intAdapter.toJson(writer, value.pk)
    writer.name("isDefault")
    booleanAdapter.toJson(writer, value.isDefault)
    writer.name("isFeatured")
    booleanAdapter.toJson(writer, value.isFeatured)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(Playlist)"
}
