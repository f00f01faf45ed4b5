/*
 * Converts Target to and from JSON. Reading matches each key against a fixed name list, records in
 * a bitmask which fields were present, then picks the plain constructor or the defaults
 * constructor. Writing always emits all four keys in the same order.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

class TargetJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Target>() {
  /**
   * Each name's position is the case number used in fromJson, so reordering this list breaks that
   * mapping.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("progress", "goal", "actual",
      "code")

  private val doubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "progress")

  private val stringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "code")

  @Volatile
  private var constructorCache: Constructor<Target>? = null

  override fun fromJson(reader: JsonReader): Target {
    var progress: Double? = null
    var goal: Double? = null
    var actual: Double? = null
    var code: String? = null
    // All bits start set, and clearing bit n records that field n was read, so a missing field
    // keeps its bit and later gets its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          progress = doubleAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          goal = doubleAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          actual = doubleAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          code = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
      }
    }
    reader.endObject()
    // 0xfffffff0 means all four low bits were cleared and every key was seen. For example, a
    // missing goal leaves 0xfffffff2, which takes the else branch.
    return if (mask0 == 0xfffffff0.toInt()) {
      Target(
        progress,
        goal,
        actual,
        code
      )
    } else {
      // The reflective lookup of the defaults constructor is cached in a volatile field, so
      // concurrent first calls may only repeat the lookup.
      val localConstructor = constructorCache ?: Target::class.java.getDeclaredConstructor(Double::class.javaObjectType,
          Double::class.javaObjectType, Double::class.javaObjectType, String::class.java,
          Int::class.javaPrimitiveType!!, DefaultConstructorMarker::class.java).also {
        this.constructorCache = it
      }
      // Set bits in mask0 tell the constructor which arguments to replace with their declared
      // defaults.
      localConstructor.newInstance(
          progress,
          goal,
          actual,
          code,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: Target?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("progress")
    doubleAdapter.toJson(writer, value_.progress)
    writer.name("goal")
    doubleAdapter.toJson(writer, value_.goal)
    writer.name("actual")
    doubleAdapter.toJson(writer, value_.actual)
    writer.name("code")
    stringAdapter.toJson(writer, value_.code)
    writer.endObject()
  }

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Target").append(')') }
}
