/*
 * Converts LibraryCounterEntity to and from JSON objects for Moshi. fromJson matches each name
 * against a fixed option list and reads the value with one of six per-type adapters taken from the
 * Moshi instance. It also records in a bit mask which defaulted fields were present. If all
 * fourteen defaulted fields appeared, the data class constructor is called directly. Otherwise the
 * Kotlin synthetic defaults constructor is found by reflection once, cached, and given the mask so
 * absent fields take their declared defaults. toJson writes all sixteen fields in declaration
 * order.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Delegates every field to adapters resolved from the given Moshi instance when this adapter is
 * constructed.
 */
class LibraryCounterEntityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LibraryCounterEntity>() {
  /**
   * Index order here must match fromJson's when branches: selectName returns 0 for id through 15
   * for uniqueWordsCount, and -1 for an unlisted name, so inserting or reordering a name shifts
   * every later branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "type",
      "roseGiven", "progress", "listenTimes", "readTimes", "isTaken", "difficulty", "rosesCount",
      "newWordsCount", "knownWordsCount", "cardsCount", "lessonsCount", "isCompletelyTaken",
      "totalWordsCount", "uniqueWordsCount")

  /**
   * Shared by id and the seven count fields; the last argument names only the first field it
   * serves.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "roseGiven")

  /**
   * Uses the boxed Float class so the adapter admits null; it serves only progress, and a JSON
   * null read through it is kept as null rather than replaced by the default.
   */
  private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType,
      emptySet(), "progress")

  /**
   * Serves both listenTimes and readTimes.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "listenTimes")

  /**
   * Primitive counterpart used only for difficulty, which cannot be null.
   */
  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, emptySet(),
      "difficulty")

  // Cached synthetic defaults constructor, looked up on first use
  @Volatile
  private var constructorRef: Constructor<LibraryCounterEntity>? = null

  /**
   * Capacity 42 is the exact length of the result: 21 characters for the prefix, 20 for the class
   * name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("LibraryCounterEntity").append(')')
    }

    /**
     * Throws if id or type is missing or if any non-nullable field is given as JSON null; a
     * repeated name overwrites the earlier value, and unknown names are skipped.
     */
    override fun fromJson(reader: JsonReader): LibraryCounterEntity {
    var id: Int? = null
    var type: String? = null
    // These initial values only matter on the direct-constructor path, where every defaulted field
    // was read anyway; an unread progress, listenTimes or readTimes stays null here and is filled
    // by the defaults constructor.
    var roseGiven: Boolean? = false
    var progress: Float? = null
    var listenTimes: Double? = null
    var readTimes: Double? = null
    var isTaken: Boolean? = false
    var difficulty: Float? = 0F
    var rosesCount: Int? = 0
    var newWordsCount: Int? = 0
    var knownWordsCount: Int? = 0
    var cardsCount: Int? = 0
    var lessonsCount: Int? = 0
    var isCompletelyTaken: Boolean? = false
    var totalWordsCount: Int? = 0
    var uniqueWordsCount: Int? = 0
    // A cleared bit marks a parameter with a default value that was read from JSON
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
            reader)

        1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
            "type", reader)

        2 -> {
          roseGiven = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("roseGiven",
              "roseGiven", reader)
          // Bit position equals the constructor parameter index: roseGiven is parameter 2, so
          // reading it clears bit 2 and turns -1 into 0xFFFFFFFB.
          mask0 = mask0 and (1 shl 2).inv()
        }

        3 -> {
          // The bit is cleared even when the value is JSON null, so an explicit null reaches the
          // constructor and overrides the 0F default.
          progress = nullableFloatAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }

        4 -> {
          listenTimes = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }

        5 -> {
          readTimes = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 5).inv()
        }

        6 -> {
          isTaken = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isTaken",
              "isTaken", reader)
          mask0 = mask0 and (1 shl 6).inv()
        }

        7 -> {
          difficulty = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("difficulty",
              "difficulty", reader)
          mask0 = mask0 and (1 shl 7).inv()
        }

        8 -> {
          rosesCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rosesCount",
              "rosesCount", reader)
          mask0 = mask0 and (1 shl 8).inv()
        }

        9 -> {
          newWordsCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("newWordsCount",
              "newWordsCount", reader)
          mask0 = mask0 and (1 shl 9).inv()
        }

        10 -> {
          knownWordsCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("knownWordsCount",
              "knownWordsCount", reader)
          mask0 = mask0 and (1 shl 10).inv()
        }

        11 -> {
          cardsCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cardsCount",
              "cardsCount", reader)
          mask0 = mask0 and (1 shl 11).inv()
        }

        12 -> {
          lessonsCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lessonsCount",
              "lessonsCount", reader)
          mask0 = mask0 and (1 shl 12).inv()
        }

        13 -> {
          isCompletelyTaken = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("isCompletelyTaken", "isCompletelyTaken", reader)
          mask0 = mask0 and (1 shl 13).inv()
        }

        14 -> {
          totalWordsCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalWordsCount",
              "totalWordsCount", reader)
          mask0 = mask0 and (1 shl 14).inv()
        }

        15 -> {
          uniqueWordsCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uniqueWordsCount",
              "uniqueWordsCount", reader)
          mask0 = mask0 and (1 shl 15).inv()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffff0003 keeps bits 0 and 1 for id and type, which have no defaults and are never cleared,
    // and bits 16 to 31, which no parameter uses; equality therefore means bits 2 through 15 were
    // all cleared.
    if (mask0 == 0xffff0003.toInt()) {
      // All parameters with defaults were read, call the constructor directly
      return LibraryCounterEntity(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          type = type ?: throw Util.missingProperty("type", "type", reader),
          roseGiven = roseGiven as Boolean,
          progress = progress,
          listenTimes = listenTimes,
          readTimes = readTimes,
          isTaken = isTaken as Boolean,
          difficulty = difficulty as Float,
          rosesCount = rosesCount as Int,
          newWordsCount = newWordsCount as Int,
          knownWordsCount = knownWordsCount as Int,
          cardsCount = cardsCount as Int,
          lessonsCount = lessonsCount as Int,
          isCompletelyTaken = isCompletelyTaken as Boolean,
          totalWordsCount = totalWordsCount as Int,
          uniqueWordsCount = uniqueWordsCount as Int
      )
    } else {
      // Some defaults are needed, go through the synthetic defaults constructor
      val localConstructor: Constructor<LibraryCounterEntity> = this.constructorRef
          ?: LibraryCounterEntity::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
              String::class.java, Boolean::class.javaPrimitiveType, Float::class.javaObjectType,
              Double::class.javaObjectType, Double::class.javaObjectType,
              Boolean::class.javaPrimitiveType, Float::class.javaPrimitiveType,
              Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
              Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
              Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
              Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // After the sixteen values come the mask, where a set bit makes that parameter take its
      // declared default, and a null marker argument. Example: JSON with only id and type leaves
      // mask0 at -1, so all fourteen other fields take defaults, including 0F for progress.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          type ?: throw Util.missingProperty("type", "type", reader),
          roseGiven,
          progress,
          listenTimes,
          readTimes,
          isTaken,
          difficulty,
          rosesCount,
          newWordsCount,
          knownWordsCount,
          cardsCount,
          lessonsCount,
          isCompletelyTaken,
          totalWordsCount,
          uniqueWordsCount,
          mask0,
          null
      )
    }
  }

  /**
   * Writes every field, defaults included, in option-list order; a null entity is rejected with a
   * NullPointerException instead of being written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value: LibraryCounterEntity?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("roseGiven")
    booleanAdapter.toJson(writer, value.roseGiven)
    // A null progress, listenTimes or readTimes goes to the nullable adapters as null; whether the
    // name is still written depends on the writer's serializeNulls setting.
    writer.name("progress")
    nullableFloatAdapter.toJson(writer, value.progress)
    writer.name("listenTimes")
    nullableDoubleAdapter.toJson(writer, value.listenTimes)
    writer.name("readTimes")
    nullableDoubleAdapter.toJson(writer, value.readTimes)
    writer.name("isTaken")
    booleanAdapter.toJson(writer, value.isTaken)
    writer.name("difficulty")
    floatAdapter.toJson(writer, value.difficulty)
    writer.name("rosesCount")
    intAdapter.toJson(writer, value.rosesCount)
    writer.name("newWordsCount")
    intAdapter.toJson(writer, value.newWordsCount)
    writer.name("knownWordsCount")
    intAdapter.toJson(writer, value.knownWordsCount)
    writer.name("cardsCount")
    intAdapter.toJson(writer, value.cardsCount)
    writer.name("lessonsCount")
    intAdapter.toJson(writer, value.lessonsCount)
    writer.name("isCompletelyTaken")
    booleanAdapter.toJson(writer, value.isCompletelyTaken)
    writer.name("totalWordsCount")
    intAdapter.toJson(writer, value.totalWordsCount)
    writer.name("uniqueWordsCount")
    intAdapter.toJson(writer, value.uniqueWordsCount)
    writer.endObject()
  }
}
