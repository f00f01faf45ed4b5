/*
 * Converts Participant to and from JSON while keeping the class's non-null defaults for extra and
 * stats when their keys are missing. fromJson reads the four known keys and clears one bit of
 * mask0 for each key seen. If all four were present it calls the ordinary constructor. Otherwise
 * it calls Kotlin's default-arguments constructor, found by reflection and cached in
 * constructorRef.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ParticipantJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Participant>() {
  private val options: JsonReader.Options = JsonReader.Options.of("extra", "stats", "rank",
      "status")

  private val nullableExtraAdapter: JsonAdapter<Extra?> = moshi.adapter(Extra::class.java,
      emptySet(), "extra")

  private val nullableParticipantStatAdapter: JsonAdapter<ParticipantStat?> =
      moshi.adapter(ParticipantStat::class.java, emptySet(), "stats")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "rank")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "status")

  @Volatile
  private var constructorRef: Constructor<Participant>? = null

  public override fun fromJson(reader: JsonReader): Participant {
    var extra: Extra? = null
    var stats: ParticipantStat? = null
    var rank: Int? = null
    var status: String? = null
    // Each cleared bit marks a property read from the JSON; set bits take the default value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          extra = nullableExtraAdapter.fromJson(reader)
          // Bit 0 is extra, bit 1 stats, bit 2 rank and bit 3 status. A key given as JSON null
          // still clears its bit, so the result keeps null instead of the default.
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          stats = nullableParticipantStatAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          rank = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          status = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -16 is -1 with the low four bits cleared, meaning every key appeared and no default is
    // needed.
    if (mask0 == -16) {
      return Participant(
          extra = extra,
          stats = stats,
          rank = rank,
          status = status,
      )
    } else {
      // Example: if only rank and status are present, mask0 = -1 and not 4 and not 8 = -13. Bits 0
      // and 1 stay set, so this constructor substitutes Extra() and ParticipantStat(). Its
      // parameters are the four properties, the int mask and the marker, which is passed as null
      // below.
      val localConstructor: Constructor<Participant> = this.constructorRef
          ?: Participant::class.java.getDeclaredConstructor(Extra::class.java,
          ParticipantStat::class.java, Int::class.javaObjectType, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          extra,
          stats,
          rank,
          status,
          mask0,
          null,
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: Participant?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("extra")
    nullableExtraAdapter.toJson(writer, value_.extra)
    writer.name("stats")
    nullableParticipantStatAdapter.toJson(writer, value_.stats)
    writer.name("rank")
    nullableIntAdapter.toJson(writer, value_.rank)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.endObject()
  }

  public override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("Participant").append(')') }
}
