/*
 * Reads and writes ResultErrorUpgrade as a JSON object with the single key detail. fromJson clears
 * bit 0 of a mask when it reads detail. If detail was absent, the cached reflective defaults
 * constructor supplies the empty default. toJson writes detail alone.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ResultErrorUpgradeJsonAdapter(moshi: Moshi) :
        JsonAdapter<ResultErrorUpgrade>() {
    private val options: JsonReader.Options = JsonReader.Options.of("detail")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "detail")

    @Volatile
    private var constructorRef: Constructor<ResultErrorUpgrade>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ResultErrorUpgrade)"

    override fun fromJson(reader: JsonReader): ResultErrorUpgrade {
        var detail: String? = null
        // -1 means no key has been seen yet; only bit 0 is used.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for detail throws instead of defaulting to an empty string.
                    detail = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("detail",
                        "detail", reader)
                    mask0 = mask0 and 1.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -2 is -1 with bit 0 cleared, meaning detail was read. An empty object {} leaves the mask
        // at -1 and goes to the defaults constructor.
        if (mask0 == -2) {
            return ResultErrorUpgrade(
                detail = detail as String
            )
        } else {
            // The lookup happens on the first object that lacks detail, and the cached constructor
            // is reused after that.
            val localConstructor: Constructor<ResultErrorUpgrade> = this.constructorRef ?:
            ResultErrorUpgrade::class.java.getDeclaredConstructor(String::class.java,
            Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also{ this.constructorRef = it }
            return localConstructor.newInstance(
                detail,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ResultErrorUpgrade?) {
        // Null top-level values are refused; wrap the adapter with nullSafe() to allow them.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("detail")
        stringAdapter.toJson(writer, value_.detail)
        writer.endObject()
    }
}
