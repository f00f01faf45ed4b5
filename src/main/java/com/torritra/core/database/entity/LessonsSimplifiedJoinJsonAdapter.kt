/*
 * Converts LessonsSimplifiedJoin to and from JSON, with fromId required and toId and isLocked
 * optional. fromJson records in a bit mask which optional keys appeared. When both did, it calls
 * the primary constructor directly. Otherwise it reflects the constructor that takes the mask, so
 * the class defaults fill the gaps, and caches that constructor in constructorRef.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class LessonsSimplifiedJoinJsonAdapter(moshi: Moshi) : JsonAdapter<LessonsSimplifiedJoin>() {
  private val options: JsonReader.Options = JsonReader.Options.of("fromId", "toId", "isLocked")

  private val fromIdAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "fromId")

  /**
   * The boxed Int type makes a JSON null map to a null toId instead of failing.
   */
  private val toIdAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "toId")

  private val isLockedAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "isLocked")

  @Volatile
  private var constructorRef: Constructor<LessonsSimplifiedJoin>? = null

  override fun toString(): String = "GeneratedJsonAdapter(LessonsSimplifiedJoin)"

  override fun fromJson(reader: JsonReader): LessonsSimplifiedJoin {
    var localConstructor: Constructor<LessonsSimplifiedJoin>? = constructorRef
    var fromId: Int? = null
    var toId: Int? = null
    var isLocked: Boolean? = false
    // Bit 1 stands for toId and bit 2 for isLocked; a bit that stays set means the default is used
    // (toId null, isLocked true).
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          fromId = fromIdAdapter.fromJson(reader)
          if (fromId == null) {
            throw Util.unexpectedNull("fromId", "fromId", reader)
          }
        }
        1 -> {
          toId = toIdAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          isLocked = isLockedAdapter.fromJson(reader)
          if (isLocked == null) {
            throw Util.unexpectedNull("isLocked", "isLocked", reader)
          }
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff9 is -1 with bits 1 and 2 cleared (0x2+0x4 = 0x6), so both optional keys were
    // present.
    if (mask0 == 0xfffffff9.toInt()) {
      if (fromId == null) {
        throw Util.missingProperty("fromId", "fromId", reader)
      }
      val fromIdValue = fromId

      // Not null here, because bit 2 is cleared only after the null check in branch 2.
      val isLockedValue = isLocked!!
      return LessonsSimplifiedJoin(fromIdValue, toId, isLockedValue)
    } else {
      // The parameters are the three properties, the Int mask and the marker. For example, with
      // only fromId given, mask0 stays -1 and the constructor yields toId null and isLocked true.
      @Suppress("UNCHECKED_CAST")
      localConstructor= this.constructorRef ?: LessonsSimplifiedJoin::class.java.getDeclaredConstructor(
          Int::class.javaPrimitiveType, Int::class.javaObjectType,
          Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      if (fromId == null) {
        throw Util.missingProperty("fromId", "fromId", reader)
      }
      // isLocked may still be the placeholder false here, but its set bit makes the constructor
      // ignore it.
      return localConstructor.newInstance(fromId, toId, isLocked, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: LessonsSimplifiedJoin?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("fromId")
    fromIdAdapter.toJson(writer, value_.fromId)
    writer.name("toId")
    toIdAdapter.toJson(writer, value_.toId)
    writer.name("isLocked")
    isLockedAdapter.toJson(writer, value_.isLocked)
    writer.endObject()
  }
}
