/*
 * Converts Notice objects to and from JSON objects with the keys id, title, endDate, startDate and
 * noticeType, using Moshi adapters for Int and String. fromJson accepts the keys in any order and
 * clears one bit of a mask for each key it reads. A complete object goes through the primary
 * constructor; any gap sends the mask to Kotlin's default-argument constructor, which it finds by
 * reflection once and caches. toJson always writes all five keys in a fixed order.
 */
package com.torritra.core.model.notification

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor

public class NoticeJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Notice>() {
  /**
   * selectName returns a key's position in this list, so the branch indexes 0 to 4 in fromJson
   * must keep this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "endDate", "startDate",
      "noticeType")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "title")

  /**
   * Set on the first read that lacks a key. Volatile makes the cached value visible to other
   * threads, though two first reads running at the same time may each do the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<Notice>? = null

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Notice").append(')') }

  override fun fromJson(reader: JsonReader): Notice {
    // Starts at 0 because the default-argument constructor takes a primitive int. The value is
    // ignored while the id bit stays set.
    var id: Int? = 0
    var title: String? = null
    var endDate: String? = null
    var startDate: String? = null
    var noticeType: String? = null
    // Starts with all bits set. The five keys clear bits 0 to 4 in option order. A repeated key
    // overwrites the earlier value and clears the same bit again.
    var mask = -1
    reader.beginObject()


    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null raises a JsonDataException that names the property, rather than
          // using the default.
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          endDate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endDate", "endDate", reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          startDate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startDate", "startDate", reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          noticeType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("noticeType", "noticeType",
              reader)
          mask = mask and 0xffffffef.toInt()
        }
        -1 -> {
          // Keys that are not in options are skipped together with their values.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every property was read, so the primary constructor can be used directly.
    if (mask == 0xffffffe0.toInt()) {
      // This runs only when the mask is exactly 0xffffffe0, meaning bits 0 to 4 were all cleared.
      // Every variable then holds a non-null value, so the casts succeed.
      return Notice(
          id = id as Int,
          title = title as String,
          endDate = endDate as String,
          startDate = startDate as String,
          noticeType = noticeType as String
      )
    }
    // Missing properties fall back to their defaults through the synthetic constructor.
    val localConstructor: Constructor<Notice>? = constructorRef
    // Reading constructorRef once into a local keeps the null check and the later use on the same
    // value.
    return if (localConstructor == null) {
      val constructor = Notice::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      constructorRef = constructor
      // For an empty object {} the mask stays -1, every bit is set, and the result equals
      // Notice(0, "", "", "", ""), built from the declared defaults. With only id present, the
      // mask is 0xfffffffe.
      constructor.newInstance(
          id,
          title,
          endDate,
          startDate,
          noticeType,
          mask,
          null
      )
    } else {
      localConstructor.newInstance(
          id,
          title,
          endDate,
          startDate,
          noticeType,
          mask,
          null
      )
    }
  }

  /**
   * Every property is written, defaults included, so a notice read back from this output takes the
   * primary-constructor path. A null value throws here unless the adapter is wrapped with
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: Notice?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("endDate")
    stringAdapter.toJson(writer, value.endDate)
    writer.name("startDate")
    stringAdapter.toJson(writer, value.startDate)
    writer.name("noticeType")
    stringAdapter.toJson(writer, value.noticeType)
    writer.endObject()
  }
}
