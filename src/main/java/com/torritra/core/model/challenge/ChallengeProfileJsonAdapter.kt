/*
 * Reads a ChallengeProfile by consuming its JSON object and discarding every entry, and writes
 * each profile as an empty object.
 */
package com.torritra.core.model.challenge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

/**
 * Moshi adapter for ChallengeProfile: reads an object, skipping its keys, and writes an empty object.
 */
class ChallengeProfileJsonAdapter : JsonAdapter<ChallengeProfile>() {
    override fun fromJson(reader: JsonReader): ChallengeProfile {
        // Input that is not an object, JSON null included, fails here.
        reader.beginObject()
        // Each entry's name and value are skipped, nested values included, so the reader ends on
        // the object's closing brace.
        while (reader.hasNext()) {
            reader.skipName()
            reader.skipValue()
        }
        reader.endObject()
        return ChallengeProfile()
    }

    override fun toJson(writer: JsonWriter, value: ChallengeProfile?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ChallengeProfile)"
}
