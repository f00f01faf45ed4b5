/*
 * Reads and writes ImportData as a JSON object with the keys title, url and imageUri, all handled
 * by one shared String adapter. fromJson accepts the keys in any order, skips unknown ones, and
 * clears one mask bit per key it reads. When all three are present, it calls the constructor
 * directly; otherwise it uses the reflective default-argument constructor, which is cached in
 * constructorRef, so missing keys get their defaults. toJson writes all three keys every time.
 */
package com.torritra.core.model.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ImportDataJsonAdapter (
  moshi: Moshi
) : JsonAdapter<ImportData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("title", "url", "imageUri")

  /**
   * One nullable String adapter serves all three properties because they share the same type.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "title")

  @Volatile
  private var constructorRef: Constructor<ImportData>? = null

  override fun toString(): String = "GeneratedJsonAdapter(" + "ImportData" + ")"

  override fun fromJson(reader: JsonReader): ImportData {
    var title: String? = null
    var url: String? = null
    var imageUri: String? = null
    // A cleared bit marks a property that was read; the others take their default values.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          title = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          url = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          imageUri = stringAdapter.fromJson(reader)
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
    // -1 with bits 0, 1 and 2 cleared is -8, so all three keys were present; reading only title
    // and url leaves -5, and imageUri then takes its default.
    if (mask0 == -8) {
      return ImportData(
          title = title,
          url = url,
          imageUri = imageUri
      )
    } else {
      // Looked up on first use only; the Int slot carries the mask and the trailing null fills the
      // DEFAULT_CONSTRUCTOR_MARKER parameter.
      val localConstructor: Constructor<ImportData> = this.constructorRef
          ?: ImportData::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              String::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(title, url, imageUri, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value: ImportData?) {
    // Null input throws instead of writing JSON null; use nullSafe() for nullable values.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("url")
    stringAdapter.toJson(writer, value.url)
    writer.name("imageUri")
    stringAdapter.toJson(writer, value.imageUri)
    writer.endObject()
  }
}
