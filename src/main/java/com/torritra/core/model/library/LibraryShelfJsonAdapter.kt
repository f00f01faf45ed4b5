/*
 * Converts LibraryShelf objects to and from JSON objects with eight named fields, handing each
 * value to a Moshi adapter for its type. Reading matches names against a fixed options table and
 * keeps each value in a local. It also clears bits in a mask to record which defaulted fields
 * appeared. If every field but code was read, it calls the constructor directly. Otherwise it
 * passes the mask to a constructor found by reflection and cached in a volatile field.
 */
package com.torritra.core.model.library

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LibraryShelfJsonAdapter(moshi: Moshi) : JsonAdapter<LibraryShelf>() {
    /**
     * Names are matched by position: index 0 to 7 here selects the fromJson branch of the same
     * number, so this list and those branches must stay in step.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "pinned",
        "pinnedHard",
        "tabs",
        "code",
        "id",
        "title",
        "order",
        "originalTitle",
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType,
        emptySet(),
        "pinned",
    )

    private val listOfLibraryTabAdapter: JsonAdapter<List<LibraryTab>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                LibraryTab::class.java,
            ),
            emptySet(),
            "tabs",
        )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "code",
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType,
        emptySet(),
        "id",
    )

    /**
     * Volatile so that a constructor looked up on one thread is seen by others. Two threads may
     * both do the lookup, and whichever result is stored last is kept.
     */
    @Volatile
    private var constructorRef: Constructor<LibraryShelf>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("LibraryShelf").append(')')
    }

    override fun fromJson(reader: JsonReader): LibraryShelf {
        // These starting values are placeholders. Wherever a field's mask bit stays set, the
        // constructor ignores the value passed and applies the class default.
        var pinned: Boolean? = false
        var pinnedHard: Boolean? = false
        var tabs: List<LibraryTab>? = null
        var code: String? = null
        var id: Int? = 0
        var title: String? = null
        var order: Int? = 0
        var originalTitle: String? = null
        // All bits start set, and reading a field clears its bit: pinned clears bit 0, pinnedHard
        // bit 1, tabs bit 2, id bit 4, title bit 5, order bit 6 and originalTitle bit 7. Code
        // never clears bit 3 and is checked only by the null test at construction.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown name is skipped with its whole value, so extra input fields are
                    // ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A repeated name overwrites the earlier value and leaves the mask unchanged.
                    pinned = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("pinned", "pinned", reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    pinnedHard = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("pinnedHard", "pinnedHard", reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    tabs = listOfLibraryTabAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("tabs", "tabs", reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> code = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("code", "code", reader)
                4 -> {
                    id = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    title = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("title", "title", reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    order = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("order", "order", reader)
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    originalTitle = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("originalTitle", "originalTitle", reader)
                    mask = mask and 0xffffff7f.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffff08 has every bit from 0 to 7 cleared except bit 3, so it matches only when all
        // seven defaulted fields were read. Example: input holding only code and title gives
        // 0xffffffdf, so the reflective path runs.
        return if (mask == 0xffffff08.toInt()) {
            // The casts and !! hold because a cleared bit means that field was assigned a non-null
            // value.
            LibraryShelf(
                pinned = pinned!!,
                pinnedHard = pinnedHard!!,
                tabs = tabs as List<LibraryTab>,
                code = code ?: throw Util.missingProperty("code", "code", reader),
                id = id!!,
                title = title as String,
                order = order!!,
                originalTitle = originalTitle as String,
            )
        } else {
            // The parameters are the eight field types, then the int mask and the
            // default-constructor marker, matching the arguments below.
            val localConstructor: Constructor<LibraryShelf> = this.constructorRef ?: LibraryShelf::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                List::class.java,
                String::class.java,
                Integer.TYPE,
                String::class.java,
                Integer.TYPE,
                String::class.java,
                Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also {
                this.constructorRef = it
                it
            }
            localConstructor.newInstance(
                pinned,
                pinnedHard,
                tabs,
                code ?: throw Util.missingProperty("code", "code", reader),
                id,
                title,
                order,
                originalTitle,
                mask,
                null,
            )
        }
    }

    /**
     * Writes all eight fields in options order, so output read back by fromJson takes the
     * direct-constructor path.
     */
    override fun toJson(writer: JsonWriter, value: LibraryShelf?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pinned")
        booleanAdapter.toJson(writer, value.pinned)
        writer.name("pinnedHard")
        booleanAdapter.toJson(writer, value.pinnedHard)
        writer.name("tabs")
        listOfLibraryTabAdapter.toJson(writer, value.tabs)
        writer.name("code")
        stringAdapter.toJson(writer, value.code)
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("order")
        intAdapter.toJson(writer, value.order)
        writer.name("originalTitle")
        stringAdapter.toJson(writer, value.originalTitle)
        writer.endObject()
    }
}
