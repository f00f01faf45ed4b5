/*
 * Reads and writes Extra JSON through Moshi, handling only the book key through a nullable Book
 * adapter and skipping any other key. The mask and defaults-constructor path keeps Book() as the
 * value when book is absent.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

@Suppress("unused")
class ExtraJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Extra>() {
    public val options: JsonReader.Options

    public val nullableBookAdapter: JsonAdapter<Book?>

    @Volatile
    private var constructorRef: Constructor<Extra>? = null

    init {
        val options = JsonReader.Options.of("book")
        this.options = options

        val adapter = moshi.adapter<Book?>(Book::class.java, emptySet(), "book")
        this.nullableBookAdapter = adapter
    }

    public override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("Extra").append(')') }

    public override fun fromJson(reader: JsonReader): Extra {
        var book: Book? = null

        // Bit 0 stays set unless the book key is read, and that includes a book key with an
        // explicit null.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    book = nullableBookAdapter.fromJson(reader)

                    mask0 = mask0 and 0x1.inv()
                }

                -1 -> { reader.skipName()
                    reader.skipValue() }
            }
        }
        reader.endObject()
        // -2 means book was read, so a JSON null yields a null book. If the key was absent, mask0
        // stays -1 and the defaults constructor supplies Book().
        return if (mask0 == -2) {
            @Suppress("UNCHECKED_CAST")
            Extra(book)
        } else {
            // Found by reflection the first time it is needed, then cached. Its parameters are
            // book, the mask, and a marker passed as null.
            val localConstructor: Constructor<Extra> = this.constructorRef ?:
            Extra::class.java.getDeclaredConstructor(Book::class.java, Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java).also { this.constructorRef = it }
            localConstructor.newInstance(
                book,
                mask0,
                null
            )
        }
    }

    /**
     * The book name is written every time, and a null Extra throws NullPointerException.
     */
    public override fun toJson(writer: JsonWriter, value: Extra?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("book")
        nullableBookAdapter.toJson(writer, value.book)

        writer.endObject()
    }
}
