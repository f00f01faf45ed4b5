/*
 * Converts RequestBlacklist to and from a JSON object with the string keys type, action and item,
 * using one String adapter taken from the given Moshi instance. fromJson holds each field in a
 * nullable local while it scans the keys. It builds the object only after the whole JSON object
 * has been read, so key order does not matter. toJson always writes the three keys in the order
 * type, action, item.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RequestBlacklistJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RequestBlacklist>() {
    /**
     * selectName returns the position of a key in this list, so 0, 1 and 2 must match the branches
     * in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("type", "action", "item")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "type",
        )

    override fun fromJson(reader: JsonReader): RequestBlacklist {
        var type: String? = null
        var action: String? = null
        var item: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown key gives -1, and its name and value are skipped. If a key appears twice,
            // the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                0 ->
                    type =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("type", "type", reader)

                1 ->
                    action =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("action", "action", reader)

                2 ->
                    item =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("item", "item", reader)

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared throws missingProperty. For example, {"type":"a","action":"b"}
        // fails on item.
        return RequestBlacklist(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            action = action ?: throw Util.missingProperty("action", "action", reader),
            item = item ?: throw Util.missingProperty("item", "item", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: RequestBlacklist?,
    ) {
        // Null is refused here, so a nullable value must go through an adapter wrapped with
        // nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("action")
        stringAdapter.toJson(writer, value.action)
        writer.name("item")
        stringAdapter.toJson(writer, value.item)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RequestBlacklist)"
}
