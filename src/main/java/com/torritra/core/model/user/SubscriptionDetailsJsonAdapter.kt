/*
 * Converts SubscriptionDetails to and from JSON objects with Moshi, using one adapter per field
 * type built once when this adapter is created. fromJson matches each key against a fixed name
 * list, decodes its value with the matching adapter and clears one bit of a mask for each key it
 * sees; unknown keys are skipped. If all twelve keys were seen, it calls the constructor directly.
 * Otherwise it calls a cached reflective constructor that takes the mask, so the parameters that
 * were not seen fall back to their declared defaults. toJson writes the twelve keys back in the
 * same fixed order.
 */
package com.torritra.core.model.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SubscriptionDetailsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SubscriptionDetails>() {
  /**
   * Order matters: selectName returns a key's position in this list, and fromJson uses that
   * position 0 to 11 both as its when branch and as the bit (1 shl position) it clears in the
   * mask.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("tier", "platform",
      "provider", "duration", "startDate", "endDate", "isActive", "reference", "invoice",
      "freeTrialDetails", "appleDetails", "androidDetails")

  private val tierAdapter: JsonAdapter<Tier> = moshi.adapter(Tier::class.java, emptySet(), "tier")

  /**
   * This one nullable String adapter is shared by platform, provider, duration, startDate, endDate
   * and reference.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "platform")

  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "isActive")

  private val invoiceAdapter: JsonAdapter<Invoice?> = moshi.adapter(Invoice::class.java,
      emptySet(), "invoice")

  private val freeTrialDetailsAdapter: JsonAdapter<FreeTrialDetails?> =
      moshi.adapter(FreeTrialDetails::class.java, emptySet(), "freeTrialDetails")

  private val appleDetailsAdapter: JsonAdapter<AppleDetails?> =
      moshi.adapter(AppleDetails::class.java, emptySet(), "appleDetails")

  private val androidDetailsAdapter: JsonAdapter<AndroidDetails?> =
      moshi.adapter(AndroidDetails::class.java, emptySet(), "androidDetails")

  @Volatile
  private var constructorRef: Constructor<SubscriptionDetails>? = null

  override fun fromJson(reader: JsonReader): SubscriptionDetails {
    var tier: Tier? = null
    var platform: String? = null
    var provider: String? = null
    var duration: String? = null
    var startDate: String? = null
    var endDate: String? = null
    var isActive: Boolean? = null
    var reference: String? = null
    var invoice: Invoice? = null
    var freeTrialDetails: FreeTrialDetails? = null
    var appleDetails: AppleDetails? = null
    var androidDetails: AndroidDetails? = null
    // Starts with every bit set, and each key that is read clears its own bit. A key given as JSON
    // null still clears its bit, so it passes null rather than the default.
    var mask0 = -1
    reader.beginObject()
    // A repeated key overwrites the earlier value; its bit is already cleared.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // Only tier rejects an explicit null. If tier is missing altogether, bit 0 stays set and
          // the object is built through the masked constructor.
          tier = tierAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tier", "tier",
              reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          platform = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          provider = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          duration = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          startDate = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          endDate = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          isActive = booleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000040.inv()
        }
        7 -> {
          reference = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000080.inv()
        }
        8 -> {
          invoice = invoiceAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000100.inv()
        }
        9 -> {
          freeTrialDetails = freeTrialDetailsAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000200.inv()
        }
        10 -> {
          appleDetails = appleDetailsAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000400.inv()
        }
        11 -> {
          androidDetails = androidDetailsAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000800.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, including any nested object or array.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // ~0xfff means bits 0 to 11 are all cleared, so every key was present. Example: JSON holding
    // only tier and isActive clears bits 0 and 6, which leaves the low bits at 0xfbe, so the else
    // branch runs.
    return if (mask0 == 0x00000fff.inv()) {
      // The cast cannot fail here, because bit 0 is cleared only after a non-null tier has been
      // read.
      SubscriptionDetails(
          tier = tier as Tier,
          platform = platform,
          provider = provider,
          duration = duration,
          startDate = startDate,
          endDate = endDate,
          isActive = isActive,
          reference = reference,
          invoice = invoice,
          freeTrialDetails = freeTrialDetails,
          appleDetails = appleDetails,
          androidDetails = androidDetails
      )
    } else {
      // The signature is the twelve field types, then an int mask and the marker type, matching
      // Kotlin's synthetic default-argument constructor. Concurrent first calls may each do the
      // lookup, and each stores a usable constructor.
      val localConstructor: Constructor<SubscriptionDetails> = this.constructorRef ?:
          SubscriptionDetails::class.java.getDeclaredConstructor(Tier::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Boolean::class.javaObjectType, String::class.java, Invoice::class.java,
          FreeTrialDetails::class.java, AppleDetails::class.java, AndroidDetails::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }
      // The set bits in mask0 tell the constructor which parameters to replace with defaults; the
      // trailing null fills the marker slot.
      localConstructor.newInstance(
          tier,
          platform,
          provider,
          duration,
          startDate,
          endDate,
          isActive,
          reference,
          invoice,
          freeTrialDetails,
          appleDetails,
          androidDetails,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SubscriptionDetails?) {
    // A null value_ is refused rather than written as JSON null. Whether null fields show up in
    // the output depends on the writer's serializeNulls setting.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tier")
    tierAdapter.toJson(writer, value_.tier)
    writer.name("platform")
    stringAdapter.toJson(writer, value_.platform)
    writer.name("provider")
    stringAdapter.toJson(writer, value_.provider)
    writer.name("duration")
    stringAdapter.toJson(writer, value_.duration)
    writer.name("startDate")
    stringAdapter.toJson(writer, value_.startDate)
    writer.name("endDate")
    stringAdapter.toJson(writer, value_.endDate)
    writer.name("isActive")
    booleanAdapter.toJson(writer, value_.isActive)
    writer.name("reference")
    stringAdapter.toJson(writer, value_.reference)
    writer.name("invoice")
    invoiceAdapter.toJson(writer, value_.invoice)
    writer.name("freeTrialDetails")
    freeTrialDetailsAdapter.toJson(writer, value_.freeTrialDetails)
    writer.name("appleDetails")
    appleDetailsAdapter.toJson(writer, value_.appleDetails)
    writer.name("androidDetails")
    androidDetailsAdapter.toJson(writer, value_.androidDetails)
    writer.endObject()
  }

  /**
   * Capacity 41 is the exact length of GeneratedJsonAdapter(SubscriptionDetails): 21 + 19 + 1
   * characters.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("SubscriptionDetails").append(')')
    }
}
