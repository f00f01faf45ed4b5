/*
 * Reads and writes ResultRelatedPhrase as a JSON object by hand, keyed by the three names in
 * options. fromJson walks the object once, matching each name by its index in options to fill
 * local variables, skipping unknown names, then builds the phrase. toJson writes the same three
 * keys in a fixed order. Both strings share one nullable adapter, while the meanings list goes
 * through a parameterized list adapter got from the Moshi instance given at construction.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class ResultRelatedPhraseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResultRelatedPhrase>() {
    /**
     * selectName returns a position in this list, so the order here must match the when branches
     * in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("term",
        "normalizedTerm", "hints")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "term")

    private val meaningsAdapter: JsonAdapter<List<ResultMeaning>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ResultMeaning::class.java),
        emptySet(), "meanings")

    override fun toString(): String {
        return "GeneratedJsonAdapter(ResultRelatedPhrase)"
    }

    override fun fromJson(reader: JsonReader): ResultRelatedPhrase {
        var term: String? = null
        var normalizedTerm: String? = null
        var meanings: List<ResultMeaning>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    term = stringAdapter.fromJson(reader)
                }
                1 -> {
                    normalizedTerm = stringAdapter.fromJson(reader)
                }
                // A missing hints key leaves meanings empty, but an explicit JSON null here throws
                // instead.
                2 -> {
                    meanings = meaningsAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("meanings", "hints", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"term":"a","x":1} yields term a, normalizedTerm null and empty meanings, with
        // x skipped.
        return ResultRelatedPhrase(
            term = term,
            normalizedTerm = normalizedTerm,
            meanings = meanings ?: emptyList()
        )
    }

    override fun toJson(writer: JsonWriter, value0: ResultRelatedPhrase?) {
        if (value0 == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("term")
        stringAdapter.toJson(writer, value0.term)
        writer.name("normalizedTerm")
        stringAdapter.toJson(writer, value0.normalizedTerm)
        writer.name("hints")
        meaningsAdapter.toJson(writer, value0.meanings)
        writer.endObject()
    }
}
