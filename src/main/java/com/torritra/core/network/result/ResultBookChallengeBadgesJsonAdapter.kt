/*
 * Converts ResultBookChallengeBadges to and from a JSON object with the single key imageUrl.
 * fromJson records in a mask whether that key appeared. If it did not, it builds the object
 * through a cached constructor that applies the empty-string default.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ResultBookChallengeBadgesJsonAdapter(moshi: Moshi) :
        JsonAdapter<ResultBookChallengeBadges>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "imageUrl"
    )

    /**
     * The field name argument only labels errors.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "imageUrl")

    @Volatile
    private var constructorRef: Constructor<ResultBookChallengeBadges>? = null

    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("ResultBookChallengeBadges").append(')')
    }

    override fun fromJson(reader: JsonReader): ResultBookChallengeBadges {
        var imageUrl: String? = null
        // -1 has every bit set, marking imageUrl as not supplied.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    imageUrl = stringAdapter.fromJson(reader)
                    // With only one field, the mask can be assigned outright instead of ANDed,
                    // clearing bit 0.
                    mask = 0xfffffffe.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // When the key is present, even {"imageUrl":null} comes here and keeps null rather than
        // the default.
        if (mask == 0xfffffffe.toInt()) {
            return ResultBookChallengeBadges(
                imageUrl = imageUrl
            )
        } else {
            // For {}, the mask stays -1, so the constructor that takes the mask and a marker
            // argument supplies the empty string.
            val localConstructor: Constructor<ResultBookChallengeBadges> = this.constructorRef ?:
            ResultBookChallengeBadges::class.java.getDeclaredConstructor(String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(imageUrl, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: ResultBookChallengeBadges?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("imageUrl")
        stringAdapter.toJson(writer, value.imageUrl)
        writer.endObject()
    }
}
