/*
 * Reading starts from a default ResultCard and replaces one field for each known key through copy,
 * so keys may come in any order and a repeated key's last value wins. Writing always emits all
 * four keys in order. For example {"text":"a","x":1,"id":5} reads as ResultCard(id=5, text="a",
 * status=0, srsDueDate=null).
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for ResultCard; an absent key keeps its default, a null id fails.
 */
class ResultCardJsonAdapter(moshi: Moshi) : JsonAdapter<ResultCard>() {
    /**
     * selectName returns a name's index in this list, so this order must match the branches below.
     */
    private val options = JsonReader.Options.of("id", "text", "status", "srsDueDate")

    private val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "id")

    /**
     * A single nullable String adapter serves both text and srsDueDate; each branch decides
     * whether null is allowed.
     */
    private val stringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "text")

    override fun fromJson(reader: JsonReader): ResultCard {
        var value = ResultCard()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> value = value.copy(id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader))
                // A JSON null for text or status fails just as one for id does; only srsDueDate
                // takes null.
                1 -> value = value.copy(text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader))
                2 -> value = value.copy(status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status", reader))
                3 -> value = value.copy(srsDueDate = stringAdapter.fromJson(reader))
                else -> {
                    // selectName returns -1 without consuming an unmatched name, so both the name
                    // and its value are skipped here.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return value
    }

    override fun toJson(writer: JsonWriter, value: ResultCard?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("text")
        stringAdapter.toJson(writer, value.text)
        writer.name("status")
        intAdapter.toJson(writer, value.status)
        writer.name("srsDueDate")
        stringAdapter.toJson(writer, value.srsDueDate)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ResultCard)"
}
