/*
 * Converts Milestone objects to and from JSON objects with the keys language, slug, goal and stat,
 * using Moshi adapters for String and Int. fromJson accepts the keys in any order and records in a
 * bit mask which ones it saw. When all four are present it calls the primary constructor;
 * otherwise it passes the mask to Kotlin's default-argument constructor, which it finds by
 * reflection once and caches in constructorRef. toJson always writes all four keys in a fixed
 * order.
 */
package com.torritra.core.model.milestones

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor

public class MilestoneJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Milestone>() {
  /**
   * selectName returns a key's position in this list, so the branch indexes 0 to 3 in fromJson
   * must keep this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("language", "slug", "goal", "stat")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "language")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java,
      emptySet(), "goal")

  /**
   * Set on the first read that lacks a key. Volatile makes the cached value visible to other
   * threads, though two first reads running at the same time may each do the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<Milestone>? = null

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("Milestone").append(')') }

  override fun fromJson(reader: JsonReader): Milestone {
    var language: String? = null
    var slug: String? = null
    // Starts at 0 rather than null because the default-argument constructor takes a primitive int.
    // The value is ignored whenever the goal bit stays set.
    var goal: Int? = 0
    var stat: String? = null
    // Starts with all bits set. Each key read clears its own bit: language is bit 0, slug bit 1,
    // goal bit 2 and stat bit 3. A repeated key overwrites the earlier value and clears the same
    // bit again.
    var mask = -1
    reader.beginObject()


    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null raises a JsonDataException that names the property, instead of
          // falling back to a default.
          language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language", "language",
              reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          slug = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("slug", "slug", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          goal = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("goal", "goal", reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          stat = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stat", "stat", reader)
          mask = mask and 0xfffffff7.toInt()
        }
        -1 -> {
          // Keys that are not in options are discarded together with their values.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every property was read, so the primary constructor can be used directly.
    if (mask == 0xfffffff0.toInt()) {
      // This runs only when all four bits are cleared, so every variable holds a non-null value
      // and the casts succeed.
      return Milestone(
          language = language as String,
          slug = slug as String,
          goal = goal as Int,
          stat = stat as String
      )
    }
    // Missing properties fall back to their defaults through the synthetic constructor.
    val localConstructor: Constructor<Milestone>? = constructorRef
    return if (localConstructor == null) {
      val constructor = Milestone::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
      constructorRef = constructor
      // For {"language":"en","slug":"x"} the mask ends as 0xfffffffc, so the goal and stat bits
      // stay set and the constructor uses the defaults for those two parameters.
      constructor.newInstance(
          language,
          slug,
          goal,
          stat,
          mask,
          null
      )
    } else {
      localConstructor.newInstance(
          language,
          slug,
          goal,
          stat,
          mask,
          null
      )
    }
  }

  /**
   * Every property is written, even when it equals a default. A null value throws here, and
   * nullSafe() is the way to allow it.
   */
  override fun toJson(writer: JsonWriter, value: Milestone?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("language")
    stringAdapter.toJson(writer, value.language)
    writer.name("slug")
    stringAdapter.toJson(writer, value.slug)
    writer.name("goal")
    intAdapter.toJson(writer, value.goal)
    writer.name("stat")
    stringAdapter.toJson(writer, value.stat)
    writer.endObject()
  }
}
