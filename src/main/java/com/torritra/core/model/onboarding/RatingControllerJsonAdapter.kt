/*
 * Converts RatingController to and from a JSON object keyed by its five property names. fromJson
 * reads each known key through a shared long, int or boolean adapter and clears that key's bit in
 * a five-bit mask. It skips unknown keys, then picks one of two paths. If all five keys were seen,
 * it calls the constructor directly. Otherwise it calls the Kotlin defaults constructor, found
 * once by reflection and cached, with the mask so absent fields take their declared defaults.
 * toJson always writes all five fields in one fixed order.
 */
package com.torritra.core.model.onboarding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RatingControllerJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RatingController>() {
  /**
   * The index that selectName returns is the position in this list, so reordering names here means
   * renumbering the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("firstDisplayDate",
      "lastDisplayDate", "displayCount", "lessonsCompleted", "lastResponseIsYes")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "firstDisplayDate")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "displayCount")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "lastResponseIsYes")

  /**
   * Volatile so a constructor looked up on one thread is seen by others; two threads racing here
   * just repeat the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<RatingController>? = null

  override fun fromJson(reader: JsonReader): RatingController {
    // These starting values are only placeholders; for an absent key the mask bit stays set and
    // the defaults constructor uses the declared default instead.
    var firstDisplayDate: Long? = 0L
    var lastDisplayDate: Long? = 0L
    var displayCount: Int? = 0
    var lessonsCompleted: Int? = 0
    var lastResponseIsYes: Boolean? = false
    // Bit i stands for property i in declaration order, and a set bit means that key has not been
    // read yet.
    var mask = 0b11111
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null throws here rather than falling back to the default, because the
          // field is non-null.
          firstDisplayDate = longAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("firstDisplayDate", "firstDisplayDate", reader)
          mask = mask and 0b11110
        }
        1 -> {
          lastDisplayDate = longAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("lastDisplayDate", "lastDisplayDate", reader)
          mask = mask and 0b11101
        }
        2 -> {
          displayCount = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("displayCount", "displayCount", reader)
          mask = mask and 0b11011
        }
        3 -> {
          lessonsCompleted = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("lessonsCompleted", "lessonsCompleted", reader)
          mask = mask and 0b10111
        }
        4 -> {
          lastResponseIsYes = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("lastResponseIsYes", "lastResponseIsYes", reader)
          mask = mask and 0b01111
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value keeps the reader positioned at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: JSON with only displayCount and lessonsCompleted leaves mask 0b10011. The else path
    // then runs, and the two dates and lastResponseIsYes keep their defaults.
    return if (mask == 0b00000) {
      RatingController(
          firstDisplayDate = firstDisplayDate!!, 
          lastDisplayDate = lastDisplayDate!!, 
          displayCount = displayCount!!, 
          lessonsCompleted = lessonsCompleted!!, 
          lastResponseIsYes = lastResponseIsYes!!
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<RatingController> = this.constructorRef ?:
          RatingController::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
          Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask follows the five values and null fills the marker parameter; the set bits tell
      // the constructor which arguments to replace with defaults.
      localConstructor.newInstance(firstDisplayDate, lastDisplayDate, displayCount, lessonsCompleted,
          lastResponseIsYes, mask, null)
    }
  }

  override fun toJson(writer: JsonWriter, value: RatingController?) {
    // This adapter rejects null, and writing a nullable value needs the nullSafe wrapper.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("firstDisplayDate")
    longAdapter.toJson(writer, value.firstDisplayDate)
    writer.name("lastDisplayDate")
    longAdapter.toJson(writer, value.lastDisplayDate)
    writer.name("displayCount")
    intAdapter.toJson(writer, value.displayCount)
    writer.name("lessonsCompleted")
    intAdapter.toJson(writer, value.lessonsCompleted)
    writer.name("lastResponseIsYes")
    booleanAdapter.toJson(writer, value.lastResponseIsYes)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(RatingController)"
}
