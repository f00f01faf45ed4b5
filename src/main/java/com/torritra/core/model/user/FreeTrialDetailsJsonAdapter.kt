/*
 * Reads and writes FreeTrialDetails as a JSON object with the keys endDate and isActive, using one
 * Moshi adapter per property. fromJson records in a bit mask which keys appeared. If both
 * appeared, it calls the constructor directly. Otherwise it hands the mask to Kotlin's
 * default-argument constructor, which is looked up by reflection once and kept in constructorRef.
 * toJson always emits both keys in the same fixed order.
 */
package com.torritra.core.model.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FreeTrialDetailsJsonAdapter (
  moshi: Moshi
) : JsonAdapter<FreeTrialDetails>() {
  private val options: JsonReader.Options = JsonReader.Options.of("endDate", "isActive")

  private val endDateAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "endDate")

  private val isActiveAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "isActive")

  /**
   * Caches the default-argument constructor lookup; volatile so a reference stored by one thread
   * is seen by others.
   */
  @Volatile
  private var constructorRef: Constructor<FreeTrialDetails>? = null

  override fun toString(): String = "GeneratedJsonAdapter(" + "FreeTrialDetails" + ")"

  override fun fromJson(reader: JsonReader): FreeTrialDetails {
    var endDate: String? = null
    var isActive: Boolean? = null
    // A cleared bit marks a property that was read; the others take their default values.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          endDate = endDateAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          // Boolean is read as a boxed type, so a JSON null here is passed on as null rather than
          // rejected.
          isActive = isActiveAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -1 with bits 0 and 1 cleared is -4, meaning both keys were read; with only endDate read the
    // mask stays -2, and isActive takes its default.
    if (mask0 == -4) {
      return FreeTrialDetails(
          endDate = endDate,
          isActive = isActive
      )
    } else {
      // The trailing Int parameter receives the mask, and the null fills the
      // DEFAULT_CONSTRUCTOR_MARKER slot that identifies this as the default-argument constructor.
      val localConstructor: Constructor<FreeTrialDetails> = this.constructorRef
          ?: FreeTrialDetails::class.java.getDeclaredConstructor(String::class.java,
              Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(endDate, isActive, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value: FreeTrialDetails?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("endDate")
    endDateAdapter.toJson(writer, value.endDate)
    writer.name("isActive")
    isActiveAdapter.toJson(writer, value.isActive)
    writer.endObject()
  }
}
