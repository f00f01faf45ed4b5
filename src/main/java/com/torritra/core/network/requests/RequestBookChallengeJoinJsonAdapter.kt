/*
 * Reads and writes RequestBookChallengeJoin as a JSON object with one integer under the key book,
 * which maps to the property bookId. fromJson keeps the value in a nullable local while it scans
 * the keys. It builds the object only after endObject, and it throws if book never appeared.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RequestBookChallengeJoinJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RequestBookChallengeJoin>() {
    /**
     * Index 0 stands for book. selectName gives -1 for any other key, which fromJson then skips.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("book")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.java,
            emptySet(),
            "bookId",
        )

    override fun fromJson(reader: JsonReader): RequestBookChallengeJoin {
        var bookId: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for book throws instead of using a default, because bookId is a
                // non-null Int.
                0 ->
                    bookId =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("bookId", "book", reader)

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RequestBookChallengeJoin(
            bookId = bookId ?: throw Util.missingProperty("bookId", "book", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: RequestBookChallengeJoin?,
    ) {
        // Callers must wrap this adapter with nullSafe to write a null value.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("book")
        intAdapter.toJson(writer, value.bookId)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RequestBookChallengeJoin)"
}
